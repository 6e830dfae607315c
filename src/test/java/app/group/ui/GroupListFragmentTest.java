package app.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.GroupCreateActivity;
import com.brivanix.kuaibao.group.GroupJoinActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.GroupInfo;
import app.data.GroupMember;
import app.im.IMManager;
import app.im.session.SessionManager;
import app.map.ui.MapFragment;
import core.chat.ChatHelper;
import app.util.JsonUtil;
import app.data.LoginCookie;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {

    private BackendStandIn backend;
    private String me;
    private List<Integer> imService;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        backend.login("gran@example.com");
        me = loginAs(backend, "dad@example.com");
        SessionManager.sessionUids.clear();
        SessionManager.sessionList.clear();
        SessionManager.userCache.clear();
        SessionManager.locationCache.clear();
        SessionManager.pendingUids.clear();
        SessionManager.csSession.members.clear();
        SessionManager.tabSession.members.clear();
        // the app's IM manager listens to the bus from the service's start on
        imService = bindImService();
        IMManager.instance.getClass();
    }

    /** MyService as the IM manager binds it (its MQTT side is not under test here): a messenger that keeps what it is handed. */
    static List<Integer> bindImService() {
        List<Integer> received = new ArrayList<>();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, com.brivanix.kuaibao.im.service.MyService.class);
        android.os.Messenger messenger = new android.os.Messenger(new android.os.Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), messenger.getBinder());
        return received;
    }

    private GroupInfo group(String name, String... uids) {
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        JsonArray members = new JsonArray();
        for (String uid : uids) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("role", uid.equals(me) ? 1 : 2);
            members.add(m);
        }
        record.add("members", members);
        GroupInfo group = new GroupInfo(name, backend.save("groups", record).get("id").getAsString());
        for (String uid : uids) {
            group.members.add(new GroupMember(uid, uid.equals(me) ? 1 : 2));
        }
        return group;
    }

    private static List<String> names(GroupListFragment list) {
        List<String> out = new ArrayList<>();
        for (Object item : list.adapter.items) {
            out.add(((GroupInfo) item).name);
        }
        return out;
    }

    private static RecyclerView.ViewHolder row(GroupListFragment list, int position) {
        await(() -> list.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void renamesCreatesAndJoinsGroupsFromTheSwitcher() {
        GroupInfo family = group("Family", me, "a1", "a2");
        SessionManager.sessionList.add(family);
        SessionManager.sessionList.add(group("Work", me, "w1"));
        GroupInfo school = group("School", "t1", "t2");
        JsonObject code = new JsonObject();
        code.addProperty("id", "QK7P2M");
        code.addProperty("gid", school.id);
        code.addProperty("uid", "t1");
        code.addProperty("auto_care", false);
        backend.save("codes", code);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSharedPreferences("pref_app", 0).edit().putString("group_id", family.id).commit();
        MapFragment tab = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        tab.groupTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupListFragment list = tab.groupListFragment;
        assertEquals(List.of("Family", "Work"), names(list));

        // Rename Family: a blank name keeps the editor open and sends nothing; a new name is saved.
        GroupListAdapter.GroupViewHolder familyRow = (GroupListAdapter.GroupViewHolder) row(list, 0);
        familyRow.editButton.performClick();
        EditText editor = familyRow.editText;
        assertEquals("Family", editor.getText().toString());
        editor.setText("  ");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(editor.isShown());
        editor.setText("Home");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "Home".equals(SessionManager.sessionList.get(0).name));
        assertEquals("Home", backend.collection("groups").get(family.id).get("name").getAsString());
        await(() -> names(list).equals(List.of("Home", "Work")));
        assertEquals("Home", list.titleView.getText().toString());
        assertTrue(imService.contains(24)); // the name change handed to the IM service (MSG_GROUP_NAME_UPDATE)

        // Create a group: the create screen starts from the switcher and the new group joins the list.
        list.getView().findViewById(R.id.create_group).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupCreateActivity.class.getName(), create.getComponent().getClassName());
        GroupCreateActivity creator = Robolectric.buildActivity(GroupCreateActivity.class, create).setup().get();
        creator.nameEditor.setText("Club");
        creator.findViewById(R.id.ok).performClick();
        await(creator::isFinishing);
        GroupInfo club = SessionManager.sessionList.get(2);
        assertEquals("Club", club.name);
        assertEquals("Club", backend.collection("groups").get(club.id).get("name").getAsString());
        await(() -> names(list).contains("Club"));
        assertEquals(List.of("Home", "Work", "Club"), names(list));
        assertEquals(2, list.adapter.selectedPosition);

        // Join a group by its code: a short code is refused on the spot, the right one joins.
        list.getView().findViewById(R.id.join_group).performClick();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupJoinActivity.class.getName(), join.getComponent().getClassName());
        GroupJoinActivity joiner = Robolectric.buildActivity(GroupJoinActivity.class, join).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupJoinFragment page = (GroupJoinFragment) joiner.getSupportFragmentManager().findFragmentById(android.R.id.content);
        page.codeInput.setText("QK7");
        joiner.findViewById(R.id.ok).performClick();
        assertEquals(2, backend.collection("groups").get(school.id).getAsJsonArray("members").size());
        page.codeInput.setText("QK7P2M");
        joiner.findViewById(R.id.ok).performClick();
        await(joiner::isFinishing);
        await(() -> names(list).contains("School"));
        assertEquals(3, backend.collection("groups").get(school.id).getAsJsonArray("members").size());
        assertNotNull(SessionManager.findSession(school.id));
        assertEquals(List.of("Home", "Work", "Club", "School"), names(list));
    }

    /** At login (bus event 1) the shared groups get their names: the switcher's first row reads "People I care for". */
    @Test
    public void switcherNamesThePeopleICareForAfterLogin() {
        SessionManager.sessionUids.add("k1");
        SessionManager.tabSession.members.add(new GroupMember("k1", 9));
        ChatHelper.saveCookie(JsonUtil.fromJson(backend.login("dad@example.com").toString(), LoginCookie.class));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment tab = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        tab.groupTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.group_taken), names(tab.groupListFragment).get(0));
    }
}
