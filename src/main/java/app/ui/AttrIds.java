/*
 * Holds six fixed int arrays of constants grouped by UI area: theme, toolbar, button, dialog, list
 * and view, with 10, 2, 4, 6, 16 and 39 values respectively. Each array lists its values in
 * ascending order, and the class declares only these static fields.
 */
package app.ui;

public final class AttrIds {

        /**
         * The arrays are public static final fields, so any class can read them as
         * AttrIds.themeAttrIds and so on without an instance.
         */
        public static final int[] themeAttrIds = {
                2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968947, 2130969202, 2130969315
        };
        public static final int[] toolbarAttrIds = {
                2130968867, 2130968868
        };
        public static final int[] buttonAttrIds = {
                2130968636, 2130968656, 2130969461, 2130969462
        };
        public static final int[] dialogAttrIds = {
                2130968890, 2130969021, 2130969022, 2130969024, 2130969025, 2130969026
        };
        public static final int[] listAttrIds = {
                2130968869, 2130968870, 2130968871, 2130968872, 2130969040, 2130969072, 2130969073,
                2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969282
        };
        public static final int[] viewAttrIds = {
                2130968624, 2130968791, 2130968847, 2130968849, 2130968918, 2130968919, 2130968920,
                2130968921, 2130968922, 2130968949, 2130968984, 2130968985, 2130968991, 2130968992, 2130968993, 2130968995,
                2130968996, 2130969012, 2130969014, 2130969015, 2130969016, 2130969208, 2130969217, 2130969244, 2130969245,
                2130969246, 2130969256, 2130969273, 2130969274, 2130969320, 2130969341, 2130969342, 2130969344, 2130969346,
                2130969459, 2130969494, 2130969495, 2130969530, 2130969551
        };
}
