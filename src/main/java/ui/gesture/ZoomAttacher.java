package ui.gesture;

/**
 * The zoom attacher that TouchGestureDetector reports to; only the handler its detector calls.
 */
public class ZoomAttacher {

    /**
     * Does the drag, fling and scale work for TouchGestureDetector.
     */
    public interface GestureHandler extends GestureCallback {
        void onDrag(float dx, float dy);

        void onFling(float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);
    }
}
