package app.chat.ui;

import static testsupport.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.im.service.MyService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.chat.model.Message2;
import app.chat.model.Session;
import app.data.LoginCookie;
import app.im.IMManager;
import app.messaging.MessageDispatcherTest;
import app.util.JsonUtil;
import app.util.support.Constants;
import standin.BackendStandIn;
import standin.BrokerStandIn;

/** The chat sessions list: messages from two users and a group through the broker show as sessions with their unread counts; delete one; report the group. */
@RunWith(RobolectricTestRunner.class)
public class SessionListFragmentTest {
    private BackendStandIn backend;
    private MyService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        service = MessageDispatcherTest.startService();
    }

    private void write(JsonObject from, String topic, int count) throws Exception {
        String uid = from.get("userId").getAsString();
        MqttClient client = new MqttClient(BrokerStandIn.start().url, "android@" + uid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(uid);
        options.setPassword(from.get("access_key").getAsString().toCharArray());
        client.connect(options);
        for (int i = 0; i < count; i++) {
            Message2 m = new Message2("chat/text");
            m.uid = uid + "-" + topic.length() + "-" + i;
            m.user = uid;
            m.time = System.currentTimeMillis() + i;
            m.extra.put("text", "note " + i + " from " + uid);
            client.publish(topic + uid, JsonUtil.toJson(m).getBytes(), 1, false);
        }
        client.disconnect();
    }

    /** Lays a list out so that its rows exist, and returns the row of the item. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView dialogList() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    @Test
    public void showsEachPeersSessionWithItsUnreadCountDeletesOneAndReportsAGroup() throws Exception {
        Constants.debugEnabled = true;
        JsonObject grace = backend.login("grace@example.com");
        JsonObject heidi = backend.login("heidi@example.com");
        String graceId = grace.get("userId").getAsString(), heidiId = heidi.get("userId").getAsString();
        // a family group of frank and grace, known to the backend before frank signs in
        String frankId = backend.login("frank@example.com").get("userId").getAsString();
        JsonObject family = JsonParser.parseString("{\"name\":\"Family\",\"members\":[{\"uid\":\"" + frankId
                + "\",\"role\":1},{\"uid\":\"" + graceId + "\",\"role\":2}]}").getAsJsonObject();
        String gid = backend.save("groups", family).get("id").getAsString();

        LoginCookie me = MessageDispatcherTest.login(backend, service, "frank@example.com");
        await(() -> service.imService.groupIds.contains(gid));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SessionListFragment fragment = new SessionListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        write(grace, "IMS/U/" + me.userId + "/Inbox/m1/", 2);
        write(heidi, "IMS/U/" + me.userId + "/Inbox/m1/", 1);
        write(grace, "IMS/G/" + gid + "/m1/", 1);
        SessionAdapter adapter = fragment.sessionAdapter;
        await(() -> adapter.getItemCount() == 3 && IMManager.findSession("g" + gid) != null
                && IMManager.findSession("g" + gid).unread == 1 && IMManager.findSession("u" + graceId).unread == 2);
        Session graceChat = IMManager.findSession("u" + graceId), heidiChat = IMManager.findSession("u" + heidiId);
        Session groupChat = IMManager.findSession("g" + gid);
        assertEquals(1, heidiChat.unread);
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        TextView unread = row(list, adapter.indexOf(graceChat)).findViewById(R.id.message_indicator);
        assertEquals("2", unread.getText().toString());
        TextView last = row(list, adapter.indexOf(heidiChat)).findViewById(R.id.message);
        assertEquals("note 0 from " + heidiId, last.getText().toString());

        // a long press on heidi's row and "delete" drop her session
        row(list, adapter.indexOf(heidiChat)).performLongClick();
        RecyclerView menu = dialogList();
        row(menu, 0).performClick();
        await(() -> adapter.getItemCount() == 2 && !adapter.items.contains(heidiChat));
        assertNull(IMManager.findSession("u" + heidiId));

        // the group chat is reported: OK without a reason is refused, then a reason is chosen and sent
        row(list, adapter.indexOf(groupChat)).findViewById(R.id.inform).performClick();
        RecyclerView reasons = dialogList();
        row(reasons, 0).findViewById(R.id.ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, backend.collection("informs").size());
        row(reasons, 2).findViewById(R.id.content).performClick();
        row(reasons, 0).findViewById(R.id.ok).performClick();
        await(() -> groupChat.informed);
        JsonObject report = backend.collection("informs").values().iterator().next();
        assertEquals(gid, report.get("gid").getAsString());
        assertEquals(host.getString(R.string.inform_other), report.get("data").getAsString());
        assertEquals(me.userId, report.get("reporter").getAsString());
        Constants.debugEnabled = false;
    }
}
