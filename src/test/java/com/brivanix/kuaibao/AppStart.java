package com.brivanix.kuaibao;

import static testsupport.TestSupport.loginAs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.google.gson.JsonObject;

import app.data.UserInfo;
import app.ui.base.ResultListener;
import standin.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: Robolectric creates the Application from the manifest (so
 * MyApplication.onCreate runs), then the launcher activity is started the way Android does, and
 * what it shows is saved as target/start.png: on a fresh install, after the guide and the privacy
 * consent, the login screen; start-main.png: with a stored account, the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Each test is a fresh process: no activities left from the one before (the tracker is static). */
    @org.junit.Before
    public void freshProcess() {
        app.support.ActivityTracker.instance.createdCount = 0;
        app.support.ActivityTracker.instance.currentActivity = null;
        // The login screen's welcome video: Robolectric's MediaPlayer plays only sources it is told of.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void start() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        System.out.println("START: MyApplication.onCreate ran to its end; pref_app/v_code="
                + app.getSharedPreferences("pref_app", 0).getInt("v_code", 0));
        BackendStandIn.start().reset();
        UserInfo.currentUid = "";
        UserInfo.accessKey = "";
        Activity activity = launch(app);
        if (activity == null) {
            return;
        }
        activity = follow(activity);
        if (activity instanceof ResultListener) {
            // The guide's last tap, then Agree on the privacy dialog.
            ((ResultListener) activity).onResult(106, 0, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            activity = follow(activity);
        }
        save(activity, "target/start.png");
    }

    /** A stored account (privacy agreed, guide and group tips seen, a cookie and a profile on the server) goes to the main screen. */
    @Test
    public void startMain() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "13800000000");
        JsonObject profile = new JsonObject();
        profile.addProperty("id", UserInfo.currentUid);
        profile.addProperty("name", "Dad");
        profile.addProperty("type", 1);
        backend.save("profiles", profile);
        app.getSharedPreferences("pref_app", 0).edit().putBoolean("privacy", true).putInt("guide01", 1 | 16).commit();
        Activity activity = launch(app);
        if (activity == null) {
            return;
        }
        activity = follow(follow(activity));
        save(activity, "target/start-main.png");
    }

    private static Activity launch(MyApplication app) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            System.out.println("START: no launcher activity in the build yet");
            return null;
        }
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Waits (up to 10 s, idling the main thread) for the activity to start the next screen, and starts it. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = null;
        // Robolectric's clock is fake, so the wait counts real sleeps.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(from).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (next == null) {
            System.out.println("START: " + from.getClass().getName() + " started nothing");
            return from;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void save(Activity activity, String path) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: " + activity.getClass().getName() + " shown, saved " + png.getAbsolutePath());
    }
}
