/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, not served by Maven Central): the app
 * only shows an image in it, so it is a plain ImageView that fits the image inside its bounds.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
