package com.brivanix.kuaibao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loginAs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import app.support.NetworkType;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "13800000004");
    }

    private static void await(BooleanSupplier done) {
        // Robolectric's clock is fake, so the deadline counts real sleeps (about 10 s in all).
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(ok);
    }

    /** The daily check finds the newest of two versions; on mobile data it asks first, then downloads and installs. */
    @Test
    public void newVersionShowsUpgradeAndDownloads() {
        String base = System.getProperty("api.base.url");
        byte[] apk = new byte[10000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        JsonObject file = new JsonObject();
        file.addProperty("id", "kuaibao-31.apk");
        file.addProperty("data", Base64.getEncoder().encodeToString(apk));
        backend.save("apks", file);
        for (int code : new int[]{25, 31}) {
            JsonObject version = new JsonObject();
            version.addProperty("VERCODE", code);
            version.addProperty("VERNAME", "2." + code);
            version.addProperty("DESC", "Fixes for version " + code);
            version.addProperty("URL", base + "/apk/kuaibao-" + code + ".apk");
            backend.save("versions", version);
        }
        NetworkType.currentType = 0;

        Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.version) != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("2.31", ((TextView) upgrade.findViewById(R.id.version)).getText().toString());
        upgrade.findViewById(R.id.ok).performClick();
        // Not on Wi-Fi: the download waits for a second yes.
        Dialog mobile = ShadowDialog.getLatestDialog();
        assertTrue(mobile != upgrade);
        mobile.findViewById(R.id.ok).performClick();

        Intent[] install = new Intent[1];
        await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "kuaibao-31.apk");
        assertEquals(apk.length, saved.length());
        NetworkType.currentType = 1;
    }
}
