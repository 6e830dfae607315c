package com.brivanix.kuaibao.msg;

import static app.messaging.MessageDispatcherTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brivanix.kuaibao.R;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.Message2;
import app.data.LoginCookie;
import app.messaging.MessageDispatcherTest;
import standin.BackendStandIn;
import standin.BrokerStandIn;

/** A conversation: text goes out through MyService and the broker; blanks are not sent; a failed send is resent. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private BackendStandIn backend;
    private MyService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        service = MessageDispatcherTest.startService();
    }

    @Test
    public void sendsTextSkipsBlankAndResendsAFailedMessage() throws Exception {
        LoginCookie me = MessageDispatcherTest.login(backend, service, "carol@example.com");
        JsonObject peer = backend.login("dave@example.com");
        String dave = peer.get("userId").getAsString();
        List<String> inbox = new CopyOnWriteArrayList<>();
        MqttClient daveClient = new MqttClient(BrokerStandIn.start().url, "android@" + dave, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(dave);
        options.setPassword(peer.get("access_key").getAsString().toCharArray());
        daveClient.connect(options);
        daveClient.subscribe("IMS/U/" + dave + "/Inbox/#", 1, (topic, message) -> inbox.add(new String(message.getPayload())));

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("user_id", dave)).setup().get();
        EditText editor = activity.findViewById(R.id.editor);
        for (String text : new String[]{"dinner at 7", "   ", "bring bread"}) {
            editor.setText(text);
            activity.findViewById(R.id.send).performClick();
        }
        await(() -> inbox.size() == 2);
        assertTrue(inbox.get(0).contains("dinner at 7"));
        assertTrue(inbox.get(1).contains("bring bread"));
        // the blank one was neither sent nor listed
        assertEquals(2, activity.msgAdapter.items.stream().filter(m -> "chat/text".equals(m.mime)).count());
        Message2 sent = activity.msgAdapter.items.get(activity.msgAdapter.items.size() - 1);
        await(() -> sent.status == 0);

        // the connection drops: the send fails (status 4), then the resend (action 6) goes through
        service.imService.client.disconnect();
        editor.setText("are you there?");
        activity.findViewById(R.id.send).performClick();
        Message2 failed = activity.msgAdapter.items.get(activity.msgAdapter.items.size() - 1);
        await(() -> failed.status == 4);
        await(() -> service.imService.client.client.isConnected());
        activity.onItemClick(6, activity.msgAdapter.items.indexOf(failed), failed);
        await(() -> inbox.size() == 3 && failed.status == 0);
        assertTrue(inbox.get(2).contains("are you there?"));
        daveClient.disconnect();
    }
}
