package app.core.base.pin;

import android.graphics.drawable.Drawable;

/**
 * How the keypad's keys look, shared by PinLockView and its PinAdapter (sizes in px).
 */
public class PinStyle {
    public int textColor;
    public int textSize;
    public int buttonSize;
    public Drawable buttonBackground;
    public Drawable deleteButtonBackground;
    public int deleteButtonSize;
    public boolean hapticFeedback;
    public int buttonColor;
}
