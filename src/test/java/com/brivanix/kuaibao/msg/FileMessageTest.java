package com.brivanix.kuaibao.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivanix.kuaibao.im.service.MyService;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.Message2;
import app.download.HttpDownloadTask;
import app.download.TaskEngine;
import app.download.TaskInfo;
import app.download.TaskListener;
import app.data.LoginCookie;
import app.file.model.FileItem;
import app.im.filetransfer.FileTransferManager;
import app.network.NetworkObserver;
import app.network.NetworkState;
import app.messaging.MessageDispatcherTest;
import app.util.JsonUtil;
import standin.BackendStandIn;
import testsupport.MediaStoreProvider;
import standin.BrokerStandIn;

/** A file message: picked in the chat, uploaded (Qiniu stand-in to the backend), sent; the peer's file message is downloaded intact. */
@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {
    private BackendStandIn backend;
    private MyService service;
    private MediaStoreProvider media;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        service = MessageDispatcherTest.startService();
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static FileItem file(String name, byte[] data) throws Exception {
        File f = File.createTempFile("pick", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        FileItem item = new FileItem(f.getPath());
        item.name = name;
        item.size = data.length;
        item.mime = "text/plain";
        item.time = f.lastModified();
        item.type = 5;
        return item;
    }

    @Test
    public void uploadsAPickedFileAndDownloadsThePeersFileIntact() throws Exception {
        LoginCookie me = MessageDispatcherTest.login(backend, service, "ivan@example.com");
        JsonObject peer = backend.login("judy@example.com");
        String judy = peer.get("userId").getAsString();
        List<String> inbox = new CopyOnWriteArrayList<>();
        MqttClient judyClient = new MqttClient(BrokerStandIn.start().url, "android@" + judy, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(judy);
        options.setPassword(peer.get("access_key").getAsString().toCharArray());
        judyClient.connect(options);
        judyClient.subscribe("IMS/U/" + judy + "/Inbox/#", 1, (topic, message) -> inbox.add(new String(message.getPayload())));

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("user_id", judy)).setup().get();
        // an empty pick sends nothing; then two files come back from the file picker
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("data", new ArrayList<FileItem>()));
        byte[] list = "milk, eggs, bread\n".repeat(300).getBytes();
        byte[] plan = "Saturday: zoo at 10\n".getBytes();
        ArrayList<FileItem> picked = new ArrayList<>();
        picked.add(file("list.txt", list));
        picked.add(file("plan.txt", plan));
        activity.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        await(() -> inbox.size() == 2);
        assertEquals(2, activity.msgAdapter.items.stream().filter(m -> "chat/file".equals(m.mime)).count());

        // each message names its file and the url the upload gave it, where the backend holds the same bytes
        Map<String, byte[]> sent = new HashMap<>();
        sent.put("list.txt", list);
        sent.put("plan.txt", plan);
        for (String json : inbox) {
            Message2 m = JsonUtil.fromJson(json, Message2.class);
            String url = m.getString("url", "");
            assertTrue(url, url.startsWith("http://127.0.0.1"));
            okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
            assertArrayEquals(sent.get(m.getString("name", "")), r.body().bytes());
        }

        // judy sends the list back as her own file message; tapping it downloads it intact
        Message2 back = JsonUtil.fromJson(inbox.get(0), Message2.class);
        back.uid = "back-" + back.uid;
        back.user = judy;
        back.status = 0;
        judyClient.publish("IMS/U/" + me.userId + "/Inbox/m1/" + judy, JsonUtil.toJson(back).getBytes(), 1, false);
        await(() -> activity.msgAdapter.items.stream().anyMatch(m -> back.uid.equals(m.uid)));
        Message2 got = activity.msgAdapter.items.stream().filter(m -> back.uid.equals(m.uid)).findFirst().get();
        activity.onItemClick(19, activity.msgAdapter.items.indexOf(got), got);
        await(() -> got.status == 0 && !got.getString("path", "").isEmpty());
        byte[] expected = sent.get(got.getString("name", ""));
        assertArrayEquals(expected, Files.readAllBytes(media.rows.get(got.getString("path", "")).toPath()));
        assertEquals(100L, got.getLong("progress"));
        judyClient.disconnect();
    }

    /** A download cut off part way takes up after the bytes already saved (the backend's apk route answers ranges). */
    @Test
    public void aResumedDownloadKeepsTheBytesAlreadySaved() throws Exception {
        byte[] data = "0123456789".repeat(1000).getBytes();
        JsonObject file = new JsonObject();
        file.addProperty("id", "notes.bin");
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        backend.save("apks", file);
        File out = File.createTempFile("notes", ".bin");
        Files.write(out.toPath(), Arrays.copyOf(data, 4000));
        TaskInfo task = new TaskInfo(System.getProperty("api.base.url") + "/apk/notes.bin");
        task.path = out.getAbsolutePath();
        task.name = "notes.bin";
        task.progress = 4000;
        task.fileSize = -1;
        new HttpDownloadTask(RuntimeEnvironment.getApplication(), task, new TaskListener() {
            public void onSuccess(TaskInfo task) {}
            public void onFailure(TaskInfo task, Throwable error) {}
            public void onStop(TaskInfo task) {}
        }).run();
        assertEquals(TaskInfo.FINISHED, task.status);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    /** A download that the network cut off starts again when the network comes back. */
    @Test
    public void aDownloadCutOffByTheNetworkStartsAgain() throws Exception {
        byte[] data = "abcdefghij".repeat(500).getBytes();
        JsonObject file = new JsonObject();
        file.addProperty("id", "cut.bin");
        file.addProperty("data", Base64.getEncoder().encodeToString(data));
        backend.save("apks", file);
        File out = File.createTempFile("cut", ".bin");
        TaskInfo task = new TaskInfo(System.getProperty("api.base.url") + "/apk/cut.bin");
        task.path = out.getAbsolutePath();
        task.name = "cut.bin";
        task.fileSize = -1;
        // The app's transfer manager sets the engine up and has it follow the network.
        Class.forName(FileTransferManager.class.getName());
        TaskEngine engine = TaskEngine.INSTANCE;
        synchronized (engine) {
            engine.httpTasks.put(task, null);
        }
        NetworkObserver.monitor.updateState(NetworkState.STATE_DISCONNECTED);
        NetworkObserver.monitor.updateState(NetworkState.STATE_WIFI);
        await(() -> task.status == TaskInfo.FINISHED);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }
}
