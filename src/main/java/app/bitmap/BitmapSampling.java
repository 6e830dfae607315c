/*
 * Picks a power-of-two BitmapFactory sample size from the decoded bounds in options, so the
 * decoded image comes out near the requested size.
 */
package app.bitmap;

import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapSampling {
    private static final Uri BITMAP_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * 计算图片的缩放值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight, width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            final int halfHeight = height / 2, halfWidth = width / 2;
            // Doubles while both halved sides still exceed the request. For 4000x3000 against
            // 1000x1000, the halves are 2000 and 1500; the check passes at 1, then 2000/2 = 1000
            // fails, so the result is 2.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
