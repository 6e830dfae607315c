package com.brivanix.kuaibao.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.brivanix.kuaibao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    /** With a small max the drawn value still steps up to the progress. */
    @Test
    public void aSmallMaxStillReachesTheProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleProgressBar bar = new CircleProgressBar(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.circle_max, "10").build());
        activity.setContentView(bar);
        bar.setProgress(5);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            bar.draw(canvas);
        }
        assertEquals(5, bar.animatedProgress);
    }
}
