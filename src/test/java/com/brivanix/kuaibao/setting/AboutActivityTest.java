package com.brivanix.kuaibao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.web.WebViewActivity;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.base.UrlTokens;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutOpensThePolicyPagesInTheAppLanguageAndGuideImageShows() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.textview_version_num)).getText().toString().endsWith("1.3.8"));
        about.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("language", "English").commit();
        about.findViewById(R.id.tv_privacy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.app-site.example/privacy_policy_en.html", page.getStringExtra(UrlTokens.urlToken));
        about.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putString("language", "Chinese").commit();
        about.findViewById(R.id.tv_service).performClick();
        assertEquals("https://www.app-site.example/terms_service.html",
                shadowOf(about).getNextStartedActivity().getStringExtra(UrlTokens.urlToken));

        PreviewSettingActivity preview = Robolectric.buildActivity(PreviewSettingActivity.class,
                new Intent().putExtra("skip_code", 1000)).setup().get();
        assertTrue(preview.photoView instanceof PhotoView);
        preview.findViewById(R.id.left_image_view).performClick();
        assertTrue(preview.isFinishing());
    }
}
