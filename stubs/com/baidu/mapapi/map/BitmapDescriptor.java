/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served): the bitmap an overlay
 * is drawn with; a resource image is decoded on first use with SDKInitializer's context.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    public final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && resId != 0 && SDKInitializer.context != null) {
            bitmap = BitmapFactory.decodeResource(SDKInitializer.context.getResources(), resId);
        }
        return bitmap;
    }

    public void recycle() {
        bitmap = null;
    }
}
