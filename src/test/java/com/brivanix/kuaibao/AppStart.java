package com.brivanix.kuaibao;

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

import org.eclipse.paho.client.mqttv3.MqttClient;

import app.chat.model.Message2;
import app.data.LoginCookie;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.messaging.MessageDispatcherTest;
import app.ui.base.ResultListener;
import app.util.JsonUtil;
import standin.BackendStandIn;
import standin.BrokerStandIn;
import testsupport.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
    public void freshProcess() throws Exception {
        // The host's part for services, as Android does: each service the app binds is created and
        // bound (Robolectric would only record the bind); MQTT goes to the broker stand-in.
        System.setProperty("robolectric.bindRealServices", "true");
        BrokerStandIn.start();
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

    /**
     * A stored account (privacy agreed, guide and group tips seen, a login cookie; a profile and two cared children
     * on the server) goes to the main screen: its members, and the children's chats that came through
     * MyService and the broker stand-in.
     */
    @Test
    @Config(application = StoredAccount.class)
    public void startMain() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        BackendStandIn backend = BackendStandIn.start();
        String me = JsonUtil.fromJson(app.getSharedPreferences("pref_app", 0).getString("cookie", null), LoginCookie.class).userId;
        profile(backend, me, "Dad", 1);
        List<String> online = new CopyOnWriteArrayList<>();
        List<MqttClient> children = new ArrayList<>();
        for (String name : new String[]{"Amy", "Ben"}) {
            JsonObject child = backend.login(name + "@example.com");
            String uid = child.get("userId").getAsString();
            profile(backend, uid, name, 2);
            MqttClient client = MessageDispatcherTest.caredChild(backend, me, child);
            client.subscribe("IMS/U/" + uid + "/Inbox/s0/" + me, 1, (topic, message) -> online.add(uid));
            children.add(client);
        }
        Activity activity = launch(app);
        if (activity == null) {
            return;
        }
        activity = follow(follow(activity));
        // once the app is online (its presence reached both children), each child writes to it
        TestSupport.await(() -> online.size() >= 2);
        for (MqttClient client : children) {
            String uid = client.getClientId().substring("android@".length());
            Message2 m = new Message2("chat/text");
            m.uid = uid + "-1";
            m.user = uid;
            m.time = System.currentTimeMillis();
            m.extra.put("text", "hello from " + uid);
            client.publish("IMS/U/" + me + "/Inbox/m1/" + uid, JsonUtil.toJson(m).getBytes(), 1, false);
            client.disconnect();
        }
        TestSupport.await(() -> SessionManager.messageList.size() >= 2);
        System.out.println("START: members cared for " + SessionManager.sessionUids + "; chats " + SessionManager.messageList.size());
        save(activity, "target/start-main.png");
        activity.findViewById(R.id.tab_message).performClick();
        save(activity, "target/start-chats.png");
    }

    /** The device of a stored account: before the app starts, what its earlier login left there (privacy agreed, guide seen, its cookie). */
    public static class StoredAccount extends MyApplication {
        @Override
        public void onCreate() {
            try {
                new AppStart().freshProcess();
                BackendStandIn backend = BackendStandIn.start();
                backend.reset();
                getSharedPreferences("pref_app", 0).edit().putInt("v_code", 22).putBoolean("privacy", true).putInt("guide01", 1 | 16)
                        .putString("cookie", backend.login("13800000000").toString()).commit();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private static void profile(BackendStandIn backend, String uid, String name, int type) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", uid);
        profile.addProperty("name", name);
        profile.addProperty("type", type);
        backend.save("profiles", profile);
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
