/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (the SDK is not served).
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }
}
