package com.brivanix.kuaibao.file.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.msg.MessageActivity;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.Message2;
import app.file.ui.ImagePreviewFragment;
import app.messaging.MessageDispatcherTest;
import app.util.JsonUtil;
import standin.BackendStandIn;
import standin.BrokerStandIn;
import testsupport.MediaStoreProvider;

/** Photos from the chat: picker opened from the conversation, previewed, two marked, done; both are uploaded and sent. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Ticks the preview's check box on page i. */
    private static void mark(ImagePreviewFragment preview, int i) {
        ViewPager2 pager = preview.requireView().findViewById(R.id.pager);
        pager.setCurrentItem(i, false);
        layout(preview.requireView());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pages.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkbox).performClick();
    }

    @Test
    public void previewsMarksTwoAndSendsThem() throws Exception {
        Map<String, byte[]> pictures = new HashMap<>();
        MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        for (int i = 0; i < 3; i++) {
            byte[] data = ("picture " + i + " of the beach").getBytes();
            File f = File.createTempFile("beach" + i, ".jpg");
            Files.write(f.toPath(), data);
            pictures.put("beach" + i + ".jpg", data);
            media.images.add(new Object[]{(long) i + 1, "beach" + i + ".jpg", (long) data.length, f.getPath(), "image/jpeg", 1000L - i, "Camera"});
        }
        MessageDispatcherTest.login(backend, MessageDispatcherTest.startService(), "olga@example.com");
        JsonObject peer = backend.login("paul@example.com");
        String paul = peer.get("userId").getAsString();
        List<String> inbox = new CopyOnWriteArrayList<>();
        MqttClient paulClient = new MqttClient(BrokerStandIn.start().url, "android@" + paul, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(paul);
        options.setPassword(peer.get("access_key").getAsString().toCharArray());
        paulClient.connect(options);
        paulClient.subscribe("IMS/U/" + paul + "/Inbox/#", 1, (topic, message) -> inbox.add(new String(message.getPayload())));

        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("user_id", paul)).setup().get();
        chat.findViewById(R.id.select_video_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, started.intent).setup().get();
        await(() -> picker.imageAdapter.getItemCount() == 3);
        // "preview" with nothing marked opens nothing
        picker.findViewById(R.id.preview).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ImagePreviewFragment));

        // tapping the first picture previews the folder from it; all three are marked, then the last unmarked
        RecyclerView grid = picker.findViewById(R.id.list);
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        ShadowLooper.idleMainLooper();
        ImagePreviewFragment preview = (ImagePreviewFragment) picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImagePreviewFragment).findFirst().get();
        for (int i : new int[]{0, 1, 2, 2})
            mark(preview, i);
        assertEquals(picker.getString(R.string.done_with_count, 2, 9), preview.doneView.getText().toString());
        // the grid follows the preview's marks
        assertEquals(List.of(0, 1), picker.imageAdapter.selection.positions);
        assertEquals(2, picker.selectedItems.size());

        preview.doneView.performClick();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> inbox.size() == 2);
        assertEquals(2, chat.msgAdapter.items.stream().filter(m -> "image/jpeg".equals(m.getString("mime", ""))).count());
        // each went up to the backend intact and out to paul with its url
        List<String> names = new ArrayList<>();
        for (String json : inbox) {
            Message2 m = JsonUtil.fromJson(json, Message2.class);
            names.add(m.getString("name", ""));
            okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(m.getString("url", "")).build()).execute();
            assertArrayEquals(pictures.get(m.getString("name", "")), r.body().bytes());
        }
        names.sort(null);
        assertEquals(List.of("beach0.jpg", "beach1.jpg"), names);
        paulClient.disconnect();
    }
}
