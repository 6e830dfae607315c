package app.core.base;

import com.brivanix.kuaibao.R;

/**
 * Styleable arrays of the app's own views, read with the indices of their attrs (attrs.xml).
 */
public final class Styleable {

    /**
     * The keypad and its dots: 0 dot diameter, 1 empty dot, 2 filled dot, 3 dot spacing, 4 dots
     * type, 5 key background, 6 key size, 7 delete key background, 8 delete key colour, 9 delete
     * key size, 10 horizontal spacing, 11 key press feedback, 12 key text colour, 13 key text
     * size, 14 vertical spacing, 15 pin length.
     */
    public static final int[] PinLockView = R.styleable.PinLockView;
}
