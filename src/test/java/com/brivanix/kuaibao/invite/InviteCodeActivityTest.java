package com.brivanix.kuaibao.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.GroupCodeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.data.UserInfo;
import app.share2.CareCodeFragment;
import app.share2.CareQrFragment;
import app.share2.ShareCodeDialog;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteCodeActivityTest {

    /** The signing certificate the WeChat SDK checks the installed WeChat app against. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    private BackendStandIn backend;
    private String gid;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "dad@example.com");
        JsonObject group = new JsonObject();
        group.addProperty("name", "Lee family");
        JsonArray members = new JsonArray();
        JsonObject me = new JsonObject();
        me.addProperty("uid", UserInfo.currentUid);
        me.addProperty("role", 1);
        members.add(me);
        group.add("members", members);
        gid = backend.save("groups", group).get("id").getAsString();
    }

    private static String shownCode(View view) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.code0, R.id.code1, R.id.code2, R.id.code3, R.id.code4, R.id.code5}) {
            shown.append(((TextView) view.findViewById(id)).getText());
        }
        return shown.toString();
    }

    /** The text the QR image in the view decodes to with ZXing. */
    private static String decode(View view) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** Opens the screen's share dialog with its button and answers the dialog once it shows the code. */
    private static ShareCodeDialog openShare(FragmentActivity screen, int button, String code) {
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareCodeDialog dialog = (ShareCodeDialog) screen.getSupportFragmentManager().findFragmentByTag("sharing");
        assertEquals(code, shownCode(dialog.requireView()));
        return dialog;
    }

    @Test
    public void inviteAndGroupCodesAreShownAndSharedToWeChat() {
        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class,
                new Intent().putExtra("uid", gid).putExtra("name", "Lee family")).setup().get();
        await(() -> invite.shareCode != null);
        assertEquals(invite.shareCode, shownCode(invite.getWindow().getDecorView()));
        JsonObject code = backend.collection("codes").get(invite.shareCode);
        assertEquals(gid, code.get("gid").getAsString());
        assertTrue(!code.get("auto_care").getAsBoolean());
        ShareCodeDialog dialog = openShare(invite, R.id.tv_share_code, invite.shareCode);
        assertEquals("Lee family", ((TextView) dialog.requireView().findViewById(R.id.name)).getText().toString());

        // Without WeChat on the phone the user is told so.
        dialog.requireView().findViewById(R.id.share).performClick();
        assertEquals(invite.getString(R.string.share_no_wx), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        GroupCodeActivity group = Robolectric.buildActivity(GroupCodeActivity.class,
                new Intent().putExtra("uid", gid).putExtra("name", "Lee family")).setup().get();
        await(() -> group.groupCode != null);
        assertTrue(backend.collection("codes").get(group.groupCode).get("auto_care").getAsBoolean());
        openShare(group, R.id.share, group.groupCode).requireView().findViewById(R.id.share).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").endsWith("share/" + group.groupCode + ".html?type=1"));
    }

    @Test
    public void careCodeAndQrNameTheGroup() throws Exception {
        CareCodeActivity care = Robolectric.buildActivity(CareCodeActivity.class,
                new Intent().putExtra("uid", gid).putExtra("name", "Lee family")).setup().get();
        CareCodeFragment codeTab = null;
        CareQrFragment qrTab = null;
        for (Fragment page : care.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof CareCodeFragment) {
                codeTab = (CareCodeFragment) page;
            } else if (page instanceof CareQrFragment) {
                qrTab = (CareQrFragment) page;
            }
        }
        CareCodeFragment shown = codeTab;
        await(() -> shown.shareCode != null);
        assertEquals(shown.shareCode, shownCode(shown.requireView()));
        assertEquals(gid, backend.collection("codes").get(shown.shareCode).get("gid").getAsString());
        assertEquals("kuaibao://care?userId=" + UserInfo.currentUid + "&groupId=" + gid, decode(qrTab.requireView()));
    }

    @Test
    public void myQrCodeDecodesToMyCareLink() throws Exception {
        UserQRCodeActivity mine = Robolectric.buildActivity(UserQRCodeActivity.class).setup().get();
        assertEquals("kuaibao://care?userId=" + UserInfo.currentUid, decode(mine.getWindow().getDecorView()));
        String me = UserInfo.currentUid;
        loginAs(backend, "mum@example.com");
        UserQRCodeActivity hers = Robolectric.buildActivity(UserQRCodeActivity.class).setup().get();
        assertEquals("kuaibao://care?userId=" + UserInfo.currentUid, decode(hers.getWindow().getDecorView()));
        assertTrue(!me.equals(UserInfo.currentUid));
    }
}
