package com.brivanix.kuaibao.setting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.content.Intent;

import com.brivanix.kuaibao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewSettingActivityTest {

    private static PreviewSettingActivity open(int skipCode) {
        return Robolectric.buildActivity(PreviewSettingActivity.class,
                new Intent().putExtra("skip_code", skipCode)).setup().get();
    }

    @Test
    public void guideImageShowsForItsCodeOnly() {
        PreviewSettingActivity power = open(1000);
        await(() -> power.photoView.getDrawable() != null);
        PreviewSettingActivity open = open(10001);
        await(() -> open.photoView.getDrawable() != null);
        // A code without a guide image leaves the view empty.
        PreviewSettingActivity none = open(7);
        assertNull(none.photoView.getDrawable());
        none.findViewById(R.id.left_image_view).performClick();
        assertTrue(none.isFinishing());
    }
}
