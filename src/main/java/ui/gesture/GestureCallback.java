/*
 * Marker interface with no methods; TouchGestureDetector casts its listener to
 * ZoomAttacher.GestureHandler before each callback.
 */
package ui.gesture;

public interface GestureCallback {

}
