package com.brivanix.kuaibao.ssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    /** A WeChat app on the device, signed as the WeChat SDK expects it to be. */
    private static void installWeChat(Application app) throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x26080000);
        wx.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    @Test
    public void shareSendsTheMiniProgramToWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareAppActivity screen = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        // The share button and the back button show their word.
        assertEquals(app.getString(R.string.share), ((TextView) screen.findViewById(R.id.share)).getText().toString());
        assertTrue(((ImageView) screen.findViewById(R.id.back)).getDrawable() != null);
        // Without WeChat the user is told so and nothing is sent.
        screen.findViewById(R.id.share).performClick();
        assertEquals(app.getString(R.string.share_no_wx), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        installWeChat(app);
        screen.findViewById(R.id.share).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(app.getString(R.string.applets_share_title), toWeChat.getStringExtra("_wxobject_title"));
        assertTrue(toWeChat.getStringExtra("_wxminiprogram_username").startsWith("YOUR_MINI_PROGRAM_ID"));
        assertTrue(toWeChat.getStringExtra("_wxminiprogram_path").startsWith("pages/index/index"));
    }
}
