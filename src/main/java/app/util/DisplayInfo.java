package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Size of the screen and density conversions.
 */
public class DisplayInfo {
    private static DisplayInfo instance;

    public final int width;
    public final int height;

    private DisplayInfo(DisplayMetrics metrics) {
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static DisplayInfo getInstance() {
        if (instance == null) {
            instance = new DisplayInfo(Resources.getSystem().getDisplayMetrics());
        }
        return instance;
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
