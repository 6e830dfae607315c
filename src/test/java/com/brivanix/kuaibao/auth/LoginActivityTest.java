package com.brivanix.kuaibao.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.data.UserInfo;
import app.login.CountryFragment;
import app.login.EmailLoginFragment;
import app.login.MobileFragment;
import d.c.a.http.ApiClient;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        UserInfo.currentUid = "";
        UserInfo.accessKey = "";
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        JsonObject area = new JsonObject();
        area.addProperty("id", "127.0.0.1");
        area.addProperty("code", "GB");
        area.addProperty("nameEN", "United Kingdom");
        area.addProperty("nameCN", "英国");
        area.addProperty("phoneZone", 44);
        backend.save("ipareas", area);
    }

    private static String toast(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private MobileFragment openMobilePage(LoginActivity screen) {
        screen.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MobileFragment) screen.mobileFragment;
    }

    private String phoneLogin(String number) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MobileFragment mobile = openMobilePage(screen);
        mobile.mobileInput.setText(number);
        mobile.privacyCheck.setChecked(true);
        mobile.getCodeButton.performClick();
        await(() -> mobile.codeInput != null && mobile.codeInput.length() == 6);
        mobile.getView().findViewById(R.id.login).performClick();
        await(screen::isFinishing);
        return UserInfo.currentUid;
    }

    @Test
    public void logsInByPhoneWithTheSentCode() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MobileFragment mobile = openMobilePage(screen);
        await(() -> "+44".equals(mobile.zoneLabel.getText().toString()));
        assertEquals("United Kingdom", mobile.countryLabel.getText().toString());
        mobile.privacyCheck.setChecked(true);
        mobile.getView().findViewById(R.id.login).performClick();
        assertEquals(toast(R.string.tips_mobile_num), ShadowToast.getTextOfLatestToast());

        mobile.getView().findViewById(R.id.country_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((CountryFragment) screen.countryFragment).getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().startsWith("China ")) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+86", mobile.zoneLabel.getText().toString());
        mobile.mobileInput.setText("13800138000");
        mobile.getCodeButton.performClick();
        await(() -> mobile.codeInput.length() == 6);
        mobile.getView().findViewById(R.id.login).performClick();
        await(screen::isFinishing);
        String first = UserInfo.currentUid;
        assertEquals(first, backend.cookies.get(UserInfo.accessKey));
        assertTrue(screen.getSharedPreferences("pref_app", 0).getString("cookie", "").contains(UserInfo.accessKey));

        UserInfo.currentUid = "";
        UserInfo.accessKey = "";
        String second = phoneLogin("13900139000");
        assertNotEquals(first, second);
        assertEquals(2, backend.collection("accounts").size());
        // later requests carry the saved cookie
        ApiClient.api.getCare(0).blockingFirst();
        assertEquals(UserInfo.accessKey, backend.requests.get(backend.requests.size() - 1).getHeader("X-CK"));
        assertEquals(second, backend.requests.get(backend.requests.size() - 1).getHeader("X-UserId"));
    }

    @Test
    public void logsInByEmailLink() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MobileFragment mobile = openMobilePage(screen);
        mobile.getView().findViewById(R.id.email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EmailLoginFragment email = (EmailLoginFragment) screen.emailFragment;
        EditText editor = email.getView().findViewById(R.id.editor);
        editor.setText("ann@");
        email.sendButton.performClick();
        assertEquals(toast(R.string.tips_email_incorrect), ShadowToast.getTextOfLatestToast());

        editor.setText("ann@example.com");
        email.sendButton.performClick();
        await(email.loginButton::isEnabled);
        assertEquals(5, backend.collection("verification").get("ann@example.com").get("via").getAsInt());
        email.loginButton.performClick();
        await(screen::isFinishing);
        assertEquals(backend.cookies.get(UserInfo.accessKey), UserInfo.currentUid);
        assertEquals("ann@example.com", backend.collection("accounts").get(UserInfo.currentUid).get("account").getAsString());
    }
}
