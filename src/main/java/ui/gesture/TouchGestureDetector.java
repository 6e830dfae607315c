/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks. onTouchEvent first passes
 * every event to a platform ScaleGestureDetector, then follows one active pointer. A drag starts
 * once movement from the last recorded point reaches the system touch slop, and each later move
 * reports its delta. On release, a VelocityTracker reports a fling if the speed reaches the
 * minimum fling velocity. Pointer id and index, last position, the dragging flag and the tracker
 * carry over between calls, so events are expected in stream order, and every callback casts the
 * listener to ZoomAttacher.GestureHandler.
 */
package ui.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector {
    /**
     * In pixels per second, scaled for screen density, and compared with the tracker output on
     * release.
     */
    public final float minFlingVelocity;
    /**
     * Distance in pixels that a touch must travel from its last recorded point before it counts as
     * a drag.
     */
    public final float touchSlop;
    // implemented by ZoomAttacher.GestureHandler, which does the drag, fling and scale work
    public GestureCallback listener;

    public TouchGestureDetector(Context context, GestureCallback listener) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
        this.listener = listener;
        // onScale returns true after a valid factor, so the platform detector measures each factor
        // relative to the previous callback rather than to the start of the pinch.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false for NaN or infinite factors lets the detector keep accumulating
                // instead of resetting its base.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                // The factor is relative: 1.1 means the span grew by 10% since the last accepted
                // callback.
                if (scaleFactor >= 0) {
                    ((ZoomAttacher.GestureHandler) TouchGestureDetector.this.listener)
                            .onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    /**
     * -1 means no active pointer; it is set on down and cleared on up or cancel.
     */
    public int activePointerId = -1;
    /**
     * Index of the active pointer within the current event, recomputed at the end of every
     * onTouchEvent call.
     */
    public int activePointerIndex = 0;
    public boolean dragging;
    public float lastX, lastY;
    public VelocityTracker velocityTracker;
    public final ScaleGestureDetector scaleDetector;

    /**
     * Falls back to the first pointer when the stored index is invalid for this event, for example
     * -1 from findPointerIndex.
     */
    public final float getPointerX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception ex) {
            return event.getX();
        }
    }

    public final float getPointerY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception ex) {
            return event.getY();
        }
    }

    /**
     * scaling in progress flag.
     */
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinch detection runs alongside drag
        // tracking.
        scaleDetector.onTouchEvent(event);
        // Masking strips the pointer-index bits, so ACTION_POINTER_UP matches whichever pointer
        // lifted.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                lastX = getPointerX(event);
                lastY = getPointerY(event);
                // Resetting here means a tap that never passes the slop produces neither a drag
                // nor a fling.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getPointerX(event), y = getPointerY(event);
                float deltaX = x - lastX, deltaY = y - lastY;
                if (!dragging) {
                    // lastX and lastY do not move until dragging starts, so distance accumulates
                    // from the down point; with a slop of 8, a move of (6, 6) gives about 8.49 and
                    // starts dragging on that same event.
                    dragging = Math.sqrt(deltaX * deltaX + deltaY * deltaY) >= touchSlop;
                }
                if (dragging) {
                    // Scroll to follow the motion event
                    ((ZoomAttacher.GestureHandler) listener).onDrag(deltaX, deltaY);
                    // The reference point advances only while dragging, so each onDrag delta
                    // covers just the latest move.
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the tracker without reporting a fling.
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging && velocityTracker != null) {
                    lastX = getPointerX(event);
                    lastY = getPointerY(event);
                    velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second, matching minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);

                    float velX = velocityTracker.getXVelocity();
                    float velY = velocityTracker.getYVelocity();
                    // With velocities (-3000, 200) and a minimum of 150, the larger magnitude 3000
                    // passes, and onFling receives (3000, -200), the negated velocities.
                    if (Math.max(Math.abs(velX), Math.abs(velY)) >= minFlingVelocity) {
                        ((ZoomAttacher.GestureHandler) listener).onFling(-velX, -velY);
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the pointer that is lifting from the action bits.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        // Uses pointer id 0 when none is active; if that id is absent, the index becomes -1, and
        // getPointerX and getPointerY fall back to the first pointer.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        // Always consumes the event, so later events of the gesture keep arriving here.
        return true;
    }
}
