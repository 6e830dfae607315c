/*
 * Bounds a bitmap LruCache by total bytes, weighing each entry by its bitmap's allocation byte
 * count.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class MemoryCache extends LruCache<String, Bitmap> {
    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        return value.getAllocationByteCount();
    }
}
