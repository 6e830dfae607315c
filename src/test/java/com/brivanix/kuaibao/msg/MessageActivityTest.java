package com.brivanix.kuaibao.msg;

import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.Message2;
import app.chat.db.MessageDao;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.LoginCookie;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.IMManager;
import app.im.session.SessionManager;
import core.chat.ChatHelper;
import app.messaging.MessageDispatcherTest;
import standin.BackendStandIn;
import standin.BrokerStandIn;

/** A conversation: text goes out through MyService and the broker; blanks are not sent; a failed send is resent; a GIF from the server's list is sent. */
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

    /** The other member as a plain MQTT client of the broker, its inbox collected. */
    private MqttClient connectPeer(String account, List<String> inbox) throws Exception {
        JsonObject peer = backend.login(account);
        String uid = peer.get("userId").getAsString();
        MqttClient client = new MqttClient(BrokerStandIn.start().url, "android@" + uid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(uid);
        options.setPassword(peer.get("access_key").getAsString().toCharArray());
        client.connect(options);
        client.subscribe("IMS/U/" + uid + "/Inbox/#", 1, (topic, message) -> inbox.add(new String(message.getPayload())));
        return client;
    }

    @Test
    public void sendsTextSkipsBlankAndResendsAFailedMessage() throws Exception {
        LoginCookie me = MessageDispatcherTest.login(backend, service, "carol@example.com");
        List<String> inbox = new CopyOnWriteArrayList<>();
        MqttClient daveClient = connectPeer("dave@example.com", inbox);
        String dave = daveClient.getClientId().substring("android@".length());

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

    @Test
    public void sendsAGifPickedFromTheServersList() throws Exception {
        String base = "http://127.0.0.1:" + backend.server.getPort() + "/files/";
        for (String name : new String[]{"wave.gif", "laugh.gif"}) {
            JsonObject gif = new JsonObject();
            gif.addProperty("url", base + name);
            backend.save("emojis", gif);
        }
        LoginCookie me = MessageDispatcherTest.login(backend, service, "mia@example.com");
        List<String> inbox = new CopyOnWriteArrayList<>();
        MqttClient noahClient = connectPeer("noah@example.com", inbox);
        String noah = noahClient.getClientId().substring("android@".length());

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("user_id", noah)).setup().get();
        await(() -> MessageActivity.observerRegistered);
        activity.findViewById(R.id.select_Gif).performClick();
        assertEquals(View.VISIBLE, activity.gifPanel.getVisibility());
        assertEquals(2, activity.gridAdapter.getItemCount());
        activity.gridView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.gridView.layout(0, 0, 1080, 800);

        // a long press only offers the GIF, it sends nothing; a tap sends it
        activity.gridView.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, inbox.size());
        activity.gridView.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> inbox.size() == 1);
        assertTrue(inbox.get(0).contains("chat/emoji"));
        assertTrue(inbox.get(0).contains(base + "laugh.gif"));
        noahClient.disconnect();
    }

    @Test
    public void privateChatStaysOpenOnAProfileUpdate() {
        loginAs(backend, "erin@example.com");
        for (String text : new String[]{"hi", "home soon"}) {
            Message2 m = ChatHelper.createMessage("chat/text", IMManager.getOrCreateUserSession("uf1", null).uid);
            m.user = "uf1";
            m.extra.put("text", text);
            MessageDao.addItem(m);
        }
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("user_id", "uf1")).setup().get();
        await(() -> activity.msgAdapter.items.stream().filter(m -> "chat/text".equals(m.mime)).count() == 2);
        // a member's update for the member list, which a private chat does not have, leaves the
        // chat hearing later events
        EventBus.instance.dispatch(new BusEvent(310, "uf1"));
        ShadowLooper.idleMainLooper();
        UserInfo frank = new UserInfo("uf1");
        frank.name = "Frank";
        EventBus.instance.dispatch(new BusEvent(302, frank));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(List.of("Frank", "Frank"), activity.msgAdapter.items.stream().filter(m -> "chat/text".equals(m.mime)).map(m -> m.tag).toList());
    }

    /** A member who joins the open group chat shows in its member strip, and one who leaves goes from it. */
    @Test
    public void groupChatFollowsItsMembers() {
        loginAs(backend, "gina@example.com");
        GroupInfo group = new GroupInfo("Family", "fam1");
        group.members.add(new GroupMember(UserInfo.currentUid, 1));
        SessionManager.sessionList.add(group);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("group_id", "fam1")).setup().get();
        assertEquals(1, activity.userAdapter.getItemCount());
        EventBus.instance.dispatch(new BusEvent(410, group, new GroupMember("uhal", 0)));
        await(() -> activity.userAdapter.getItemCount() == 2);
        assertEquals("uhal", ((UserInfo) activity.userAdapter.items.get(1)).uid);
        EventBus.instance.dispatch(new BusEvent(411, group, new GroupMember("uhal", 0)));
        await(() -> activity.userAdapter.getItemCount() == 1);
        assertEquals(UserInfo.currentUid, ((UserInfo) activity.userAdapter.items.get(0)).uid);
    }
}
