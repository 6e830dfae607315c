/*
 * Draws a circular progress indicator: a full track circle, then a progress arc from 12 o'clock
 * whose sweep is animatedProgress/max of 360 degrees, optionally with a drawable placed at the
 * arc's tip. setProgress and setMax clamp the target and post a redraw. Each onDraw then moves
 * animatedProgress one step toward progress and invalidates again until the two match, which
 * produces the animation. With a drawable, buildArcPath and computeEdgePoint turn two angles into
 * a wedge-shaped path over the view's rectangle, and clipToPath clips drawing to it. Paints and
 * arc bounds live in the shared drawState, set in the constructor and in onSizeChanged.
 */
package com.brivanix.kuaibao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.brivanix.kuaibao.R;

import util.text.IntentUtils;

public class CircleProgressBar extends View {

    /**
     * Upper bound for progress, 100 unless the circle_max attribute says otherwise; setMax
     * replaces negatives with 100.
     */
    public int max;

    /**
     * Target value, kept within 0..max by setProgress.
     */
    public int progress;

    public int ringWidth = 2;

    /**
     * Value actually drawn; onDraw moves it toward progress by ringWidth each frame.
     */
    public int animatedProgress = 0;

    /**
     * Reused wedge path, rebuilt by buildArcPath and applied by clipToPath; sharing it is why
     * those methods must run on one thread.
     */
    public Path arcPath = new Path();

    /**
     * Reused outputs of computeEdgePoint for the wedge's start and end, so no objects are
     * allocated per frame.
     */
    public EdgePoint startEdge = new EdgePoint();

    public EdgePoint endEdge = new EdgePoint();

    public Drawable drawable;

    /**
     * When true, or once clipping has failed, the drawable is rotated to the arc tip and drawn
     * without a wedge clip.
     */
    public boolean drawableRotates = false;

    /**
     * Set by clipToPath once clipPath has thrown even after switching to a software layer; from
     * then on onDraw avoids clipping.
     */
    public boolean clipUnsupported = false;

    /**
     * Where a ray from the view center meets the view's rectangle: point holds the coordinates,
     * and edge names the side, numbered clockwise as 0 top, 1 right, 2 bottom, 3 left.
     */
    public class EdgePoint {
        public PointF point = new PointF();

        public int edge;
    }

    public CircleProgressBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // obtain AttributeSets
        TypedArray typedAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressBar);

        DisplayMetrics matrics = getResources().getDisplayMetrics();

        max = typedAttrs.getInteger(R.styleable.CircleProgressBar_circle_max,
                100);
        // This is the per-frame animation step, 2% of max in integer math and at least 1. For
        // example, max 100 gives a step of 2.
        ringWidth = Math.max(1, max * 2 / 100);

        // In filled mode both paints draw pie slices; otherwise both stroke, and only then is the
        // stroke width applied.
        boolean circleAsFill = typedAttrs.getBoolean(
                R.styleable.CircleProgressBar_circle_filled, true);

        drawableRotates = typedAttrs.getBoolean(R.styleable.CircleProgressBar_progress_drawable_rotates, false);

        // The default width is 10dp in pixels, for example 30px at density 3.
        int strokeWidth = typedAttrs.getDimensionPixelSize(R.styleable.CircleProgressBar_circle_strokewidth
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));

        // drawState already exists here, because field initializers run before the constructor
        // body even though its declaration comes last in the class.
        drawState.filled = circleAsFill;
        if (circleAsFill) {
            drawState.progressPaint.setStyle(Paint.Style.FILL);
            drawState.trackPaint.setStyle(Paint.Style.FILL);
        } else {
            drawState.progressPaint.setStyle(Paint.Style.STROKE);
            drawState.trackPaint.setStyle(Paint.Style.STROKE);
        }
        if (!circleAsFill) {
            drawState.progressPaint.setStrokeWidth(strokeWidth);
            drawState.trackPaint.setStrokeWidth(strokeWidth);
        }

        int progColor = typedAttrs.getColor(R.styleable.CircleProgressBar_progress_color,
                drawState.defaultColor);
        int trackColor = typedAttrs.getColor(R.styleable.CircleProgressBar_track_color,
                Color.GRAY);

        drawState.progressPaint.setColor(progColor);
        drawState.trackPaint.setColor(trackColor);

        drawState.strokeWidth = typedAttrs.getDimensionPixelSize(R.styleable.CircleProgressBar_circle_strokewidth, drawState.strokeWidth);

        drawState.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, matrics);
        drawState.padding = typedAttrs.getDimensionPixelSize(R.styleable.CircleProgressBar_circle_padding, drawState.padding);

        // Optional drawable for the arc tip; when it is null, onDraw uses the plain arc branches.
        drawable = typedAttrs.getDrawable(R.styleable.CircleProgressBar_progress_drawable);
        typedAttrs.recycle();

    }

    /**
     * If clipping throws, the view switches to a software layer and retries once; a second failure
     * sets clipUnsupported so later frames skip the clip path.
     */
    public final void clipToPath(Canvas canvas) {
        try {
            canvas.clipPath(arcPath, Region.Op.REPLACE);
        } catch (Exception ex) {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            try {
                canvas.clipPath(arcPath, Region.Op.REPLACE);
            } catch (Exception ex2) {
                clipUnsupported = true;
            }
        }
    }

    /**
     * Converts degrees to radians and multiplies the tangent by length, giving the side opposite
     * the angle in a right triangle whose adjacent side is length. For example, angle 45 and
     * length 50 give 50.
     */
    public final float tangentLength(float angle, float length) {
        return (float) Math.tan(angle * Math.PI / 180) * length;
    }


    // buildArcPath should be only called in one thread.
    public final void buildArcPath(float w, float h, float startAngle, float endAngle) {
        // Builds a closed wedge: from the center to the startAngle point on the rectangle,
        // clockwise through each corner passed, to the endAngle point, and back to the center.
        // Angles follow drawArc's convention, so -90 points up. For w = h = 100, start -90 and end
        // 0, the start is (50,0) on edge 0 and the end is (100,50) on edge 1, so only corner
        // (100,0) is added.
        arcPath.reset();

        EdgePoint startEdge = computeEdgePoint(w, h, startAngle, this.startEdge);
        EdgePoint endEdge = computeEdgePoint(w, h, endAngle, this.endEdge);

        arcPath.moveTo(w / 2, h / 2);
        arcPath.lineTo(startEdge.point.x, startEdge.point.y);

        int currentEdge = startEdge.edge;
        // When passFirstEdge holds, the corner ending the start edge is added before the loop, so
        // the loop, which stops on reaching the end edge, still walks the rest of the way round.
        boolean passFirstEdge = (startEdge.edge == endEdge.edge) && startEdge.point.x > endEdge.point.x || startEdge.point.y > endEdge.point.y;
        if (passFirstEdge) {
            if (currentEdge == 0) {
                arcPath.lineTo(w, 0);
            } else if (currentEdge == 1) {
                arcPath.lineTo(w, h);
            } else if (currentEdge == 2) {
                arcPath.lineTo(0, h);
            } else if (currentEdge == 3) {
                arcPath.lineTo(0, 0);
            }

            currentEdge += 1;
            currentEdge %= 4;
        }

        // Each pass adds the corner where the current edge ends (top-right, bottom-right,
        // bottom-left, top-left for 0 to 3), then moves to the next edge clockwise, wrapping from
        // 3 to 0.
        while (currentEdge != endEdge.edge) {
            if (currentEdge == 0) {
                arcPath.lineTo(w, 0);
            } else if (currentEdge == 1) {
                arcPath.lineTo(w, h);
            } else if (currentEdge == 2) {
                arcPath.lineTo(0, h);
            } else if (currentEdge == 3) {
                arcPath.lineTo(0, 0);
            }
            currentEdge += 1;
            currentEdge %= 4;
        }
        arcPath.lineTo(endEdge.point.x, endEdge.point.y);
        arcPath.lineTo(w / 2, h / 2);
        arcPath.close();
    }

    // computeEdgePoint should be only called in one thread.
    public final EdgePoint computeEdgePoint(float w, float h, float angle, EdgePoint store) {
        // Adding 90 makes 0 point up with angles growing clockwise. Only angles in [0, 360) after
        // the shift write to store; others leave it unchanged. For w = h = 100 and angle -45, the
        // shifted angle is 45 and xOffset = tan 45 * 50 = 50, which does not exceed 50, so the
        // point is (100,0) on edge 0.
        angle += 90;
        angle %= 360;

        if (angle == 0) {
            store.point.x = w / 2;
            store.point.y = 0;
            store.edge = 0;
        } else if (angle < 90) {
            float xOffset = tangentLength(angle, h / 2);
            if (xOffset <= w / 2) {
                store.point.y = 0;
                store.point.x = w / 2 + xOffset;
                store.edge = 0;
            } else {
                // Past the top-right corner the ray hits the right edge, so the offset is measured
                // from the center down that side using the complementary angle.
                float yOffset = h / 2 - tangentLength(90 - angle, w / 2);
                store.point.y = yOffset;
                store.point.x = w;
                store.edge = 1;
            }
        } else if (angle == 90) {
            store.point.x = w;
            store.point.y = h / 2;
            store.edge = 1;
        } else if (angle < 180) {
            float yOffset = tangentLength(angle - 90, w / 2);
            if (yOffset < h / 2) {
                store.point.x = w;
                store.point.y = h / 2 + yOffset;
                store.edge = 1;
            } else {
                float xOffset = w / 2 + tangentLength(180 - angle, h / 2);
                store.point.y = h;
                store.point.x = xOffset;
                store.edge = 2;
            }
        } else if (angle == 180) {
            store.point.x = w / 2;
            store.point.y = h;
            store.edge = 2;
        } else if (angle < 270) {
            float xOffset = tangentLength(angle - 180, h / 2);
            if (xOffset < w / 2) {
                store.point.y = h;
                store.point.x = w / 2 - xOffset;
                store.edge = 2;
            } else {
                float yOffset = h / 2 + tangentLength(270 - angle, w / 2);
                store.point.y = yOffset;
                store.point.x = 0;
                store.edge = 3;
            }
        } else if (angle == 270) {
            store.point.x = 0;
            store.point.y = h / 2;
            store.edge = 3;
        } else if (angle < 360) {
            float yOffset = tangentLength(angle - 270, w / 2);
            if (yOffset < h / 2) {
                store.point.x = 0;
                store.point.y = h / 2 - yOffset;
                store.edge = 3;
            } else {
                float xOffset = w / 2 - tangentLength(360 - angle, h / 2);
                store.point.x = xOffset;
                store.point.y = 0;
                store.edge = 0;
            }
        }
        return store;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the drawable cleared, later draws take the branches that do without it.
        drawable = null;
        drawState.recycle();
    }

    /**
     * Synchronized with the setters so progress and max do not change mid-frame. The track is
     * drawn first, then the progress arc by one of several branches, then animatedProgress is
     * advanced.
     */
    @Override
    public synchronized void onDraw(Canvas canvas)  {
        super.onDraw(canvas);

        drawState.validate();

        // full track
        canvas.drawArc(drawState.bounds, 0, 360, drawState.filled, drawState.trackPaint);

        // Float division, for example animatedProgress 25 of max 100 gives 90 degrees.
        float sweepAngle = (float) animatedProgress / max * 360;
        drawState.progressPaint.setStrokeCap(Paint.Cap.ROUND);

        if (sweepAngle == 360) {
            canvas.drawArc(drawState.bounds, drawState.startAngle, sweepAngle, drawState.filled, drawState.progressPaint);
        } else {
            if (drawable != null) {
                // progressDrawable drawn at the tip of progress arc.
                if (drawableRotates || clipUnsupported) {
                    canvas.drawArc(drawState.bounds, drawState.startAngle, sweepAngle, drawState.filled, drawState.progressPaint);

                    canvas.save();
                    // Rotates about the view center by sweep - 90, so at sweep 90 the drawable is
                    // unrotated and at sweep 180 it is turned 90 degrees clockwise.
                    canvas.rotate(sweepAngle - 90, getWidth() / 2, getHeight() / 2);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    canvas.save();
                    // Clips the arc to the wedge from 12 o'clock to the tip.
                    buildArcPath(getWidth(), getHeight(), -90, sweepAngle - 90);
                    clipToPath(canvas);
                    canvas.drawArc(drawState.bounds, drawState.startAngle, sweepAngle, drawState.filled, drawState.progressPaint);
                    canvas.restore();

                    canvas.save();
                    // The drawable is clipped to a wedge from 12 o'clock to 10 degrees past the
                    // tip. Above a sweep of 350 the end is held at 270 and the start moves forward
                    // by the excess; for example, sweep 355 gives a wedge from -85 to 270.
                    float progStartAngle = sweepAngle - 80;
                    float drawableStartAngle = -90;
                    if (progStartAngle > 270) {
                        drawableStartAngle = progStartAngle + drawableStartAngle - 270;
                        progStartAngle = 270;
                    }

                    buildArcPath(getWidth(), getHeight(), drawableStartAngle, progStartAngle);

                    clipToPath(canvas);
                    canvas.rotate(sweepAngle - 90, getWidth() / 2, getHeight() / 2);
                    drawable.draw(canvas);
                    canvas.restore();
                }
            } else {
                if (drawableRotates) {
                    canvas.drawArc(drawState.bounds, drawState.startAngle, sweepAngle, drawState.filled, drawState.progressPaint);

                } else {
                    // use optimized approximate progress bar
                    canvas.save();
                    // Draws up to the first 180 degrees, clipped to the right half of the view.
                    canvas.clipRect((getRight() - getLeft()) / 2
                            , 0, getRight() - getLeft(), getBottom() - getTop());
                    if (sweepAngle < 180) {
                        canvas.drawArc(drawState.bounds, drawState.startAngle, sweepAngle, drawState.filled, drawState.progressPaint);
                    } else {
                        canvas.drawArc(drawState.bounds, drawState.startAngle, 180, drawState.filled, drawState.progressPaint);
                    }
                    canvas.restore();

                    // For sweeps above 170, the rest is drawn from 80 degrees with sweep - 170 and
                    // clipped to the left half. It still ends at the tip, while its start and cap
                    // fall in the hidden right half. For example, sweep 270 draws 80 to 180 and
                    // only 90 to 180 shows.
                    if (sweepAngle > 170) {
                        canvas.save();
                        canvas.clipRect(0, 0, getRight() - getLeft(), getBottom() - getTop());
                        canvas.clipRect(0, 0, (getRight() - getLeft()) / 2, getBottom() - getTop(), Region.Op.INTERSECT);
                        canvas.drawArc(drawState.bounds, 80, sweepAngle - 170, drawState.filled, drawState.progressPaint);
                        canvas.restore();
                    }
                }
            }
        }

        drawState.recycle();

        // Steps toward progress without overshooting and requests another frame; no more redraws
        // are requested once the two are equal. For example, with max 100 (step 2), going from 0
        // to 7 draws 0, 2, 4, 6, 7.
        if (animatedProgress < progress) {
            animatedProgress += ringWidth;
            if (animatedProgress > progress)
                animatedProgress = progress;
            invalidate();
        } else if (animatedProgress > progress) {
            animatedProgress -= ringWidth;
            if (animatedProgress < progress) {
                animatedProgress = progress;
            }
            invalidate();
        }
    }

    /**
     * The drawable covers the whole view so it can rotate about the center. The arc rect is inset
     * by half the stroke (integer division), plus padding, plus 1. For example, w = h = 200,
     * stroke 10 and padding 0 give (6,6,194,194).
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
        }

        float padding = drawState.strokeWidth / 2 + drawState.padding + 1;
        drawState.bounds.set(
                padding, padding,
                w - drawState.strokeWidth / 2 - drawState.padding - 1, h - drawState.strokeWidth / 2 - drawState.padding - 1);
    }

    // user interface methods:
    public synchronized void setMax(int max) {
        // Replaces a negative max with 100, then re-clamps the current progress and recomputes the
        // step. postInvalidate allows calls from any thread.
        this.max = max;
        if (max < 0) this.max = 100;

        this.setProgress(progress);
        ringWidth = Math.max(1, this.max * 2 / 100);
        postInvalidate();
    }

    /**
     * Clamps to 0..max, so -5 becomes 0 and 150 with max 100 becomes 100.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        if (progress < 0) this.progress = 0;
        if (this.progress > max) this.progress = max;

        // The view counts as hidden if it, or any ViewGroup ancestor, is not VISIBLE.
        boolean visibilityChanged = false;
        if (getVisibility() != VISIBLE) {
            visibilityChanged = true;
        } else {
            ViewParent p = getParent();
            while(p != null) {
                if (p instanceof  ViewGroup) {
                    if (((ViewGroup) p).getVisibility() != VISIBLE) {
                        visibilityChanged = true;
                        break;
                    }
                }
                p = p.getParent();
            }
        }

        // While the view is not shown, jump to the new progress instead of animating.
        if (visibilityChanged) {
            this.animatedProgress = progress;
        }
        postInvalidate();
    }

    /**
     * Sets animatedProgress as well, so the next frame draws the value with no animation.
     */
    public synchronized void setProgressNow(int progress) {
        setProgress(progress);
        this.animatedProgress = progress;
    }

    /**
     * Paints and geometry for one bar; these defaults are then restyled by CircleProgressBar's
     * constructor from attributes.
     */
    public class DrawState {
        public Paint progressPaint;
        public Paint trackPaint;
        public Paint clearPaint;

        // draw parameters
        public RectF bounds = new RectF();
        public boolean filled = true;
        public int padding = 0;
        public int strokeWidth = 0;
        public int defaultColor = 0xffffcc00;
        /**
         * -90 makes drawArc start at 12 o'clock.
         */
        public int startAngle = -90;

        public DrawState() {
            // Since filled starts true and strokeWidth starts at 0, both paints begin as fill with
            // zero width.
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setColor(defaultColor);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setDither(true);

            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            trackPaint.setStrokeWidth(strokeWidth);
            clearPaint = IntentUtils.applyColor(trackPaint, Color.GRAY);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void validate() {

        }

        void recycle() {

        }
    }

    public DrawState drawState = new DrawState();
}
