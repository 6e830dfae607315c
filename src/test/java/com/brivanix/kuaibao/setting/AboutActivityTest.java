package com.brivanix.kuaibao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.web.WebViewActivity;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.base.UrlTokens;
import standin.BackendStandIn;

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

    /** The version row opens the role picker with "other" too; each new role is saved, the same role twice is sent once. */
    @Test
    public void versionRowChangesTheRole() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        String uid = loginAs(backend, "13800000005");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        int[][] picks = {{R.id.older, 3}, {R.id.older, 3}, {R.id.child, 2}};
        for (int[] pick : picks) {
            about.findViewById(R.id.textview_version_num).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View picker = about.getSupportFragmentManager().findFragmentByTag("role").requireView();
            assertEquals(about.getString(R.string.role_other), ((TextView) picker.findViewById(R.id.other)).getText().toString().split("\n")[0]);
            picker.findViewById(pick[0]).performClick();
            await(() -> backend.collection("profiles").containsKey(uid) && backend.collection("profiles").get(uid).get("type").getAsInt() == pick[1]);
        }
        assertEquals(2, backend.requests.stream().filter(r -> "PUT".equals(r.getMethod())).count());
    }
}
