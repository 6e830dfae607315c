package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.calendar.add.FakeCalendarProvider;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.group.GroupCodeActivity;
import com.brivanix.kuaibao.group.GroupInfoActivity;
import com.brivanix.kuaibao.group.GroupLoadActivity;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.brivanix.kuaibao.invite.CareCodeActivity;
import com.brivanix.kuaibao.invite.InviteCodeActivity;
import com.brivanix.kuaibao.msg.MessageActivity;
import com.brivanix.kuaibao.rtc.RtcViewActivity;
import com.brivanix.kuaibao.site.MapAreaActivity;
import com.brivanix.kuaibao.site.SiteListActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.calendar.CalendarHelper;
import app.dashboard.GroupContactPage;
import app.dashboard.GroupDashboardFragment;
import app.data.AppItem;
import app.data.DeviceInfo;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.im.IMManager;
import app.im.session.SessionManager;
import app.map.MapViewFragment;
import app.recycler.BaseListAdapter;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MapTabActionsTest {

    private BackendStandIn backend;
    private String me;
    private FragmentActivity activity;
    private MapFragment tab;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        me = loginAs(backend, "dad@example.com");
        SessionManager.sessionUids.clear();
        SessionManager.sessionList.clear();
        SessionManager.userCache.clear();
        SessionManager.locationCache.clear();
        SessionManager.pendingUids.clear();
        bindImService();
        SessionManager.csSession.members.clear();
        SessionManager.tabSession.members.clear();
        UserInfo self = new UserInfo(me);
        self.type = 1;
        self.loaded = true;
        SessionManager.userCache.put(me, self);
        GroupInfo family = new GroupInfo("Family", "g7");
        family.members.add(new GroupMember(me, 1));
        family.members.add(new GroupMember("a1", 2));
        SessionManager.sessionList.add(family);
        // people who care for me ("c") and people I care for ("t")
        SessionManager.pendingUids.add("gran");
        SessionManager.csSession.members.add(new GroupMember("gran", 9));
        for (String kid : new String[]{"k1", "k2"}) {
            SessionManager.sessionUids.add(kid);
            SessionManager.tabSession.members.add(new GroupMember(kid, 9));
        }
        for (String uid : new String[]{"a1", "gran", "k1", "k2"}) {
            UserInfo user = new UserInfo(uid);
            user.name = "user" + uid;
            user.loaded = true;
            SessionManager.userCache.put(uid, user);
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSharedPreferences("pref_app", 0).edit().putString("group_id", "g7").commit();
        tab = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Opens the "+" popup and taps its row. */
    private Intent popupRow(int position, List<Integer> expectedRows) {
        View add = tab.getView().findViewById(R.id.add);
        add.performClick();
        ViewGroup root = (ViewGroup) add.getRootView();
        RecyclerView rows = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.list);
        assertEquals(expectedRows, ((BaseListAdapter) rows.getAdapter()).items);
        await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> rows(BaseListAdapter adapter) {
        List<String> uids = new ArrayList<>();
        for (Object item : adapter.items) {
            uids.add(((AppItem) item).uid);
        }
        return uids;
    }

    /** The IM manager's message of a calendar change (what MyService hands over from MQTT). */
    private static void imMessage(int what, String data) {
        imMessage(what, null, data);
    }

    private static void imMessage(int what, String from, String data) {
        Message msg = Message.obtain(IMManager.instance.handler, what);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("data", data);
        msg.setData(bundle);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String event(long id, String title) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("title", title);
        e.addProperty("start", 1_700_000_000_000L + id * 3_600_000L);
        e.addProperty("end", 1_700_000_000_000L + id * 3_600_000L + 1_800_000L);
        e.addProperty("group_id", "g7");
        return e.toString();
    }

    private List<String> deviceCalendar() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(CalendarHelper.eventsUri, new String[]{CalendarContract.Events.TITLE}, null, null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void plusPopupOpensPlaceSettingsAndScan() {
        Intent places = popupRow(0, List.of(R.string.site_setting, R.string.scan_qr_code));
        assertEquals(SiteListActivity.class.getName(), places.getComponent().getClassName());
        assertEquals(me, places.getStringExtra("uid"));
        Intent scan = popupRow(1, List.of(R.string.site_setting, R.string.scan_qr_code));
        assertEquals(QRScanJoinActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(R.string.add_member, scan.getIntExtra("title", 0));
    }

    @Test
    public void mapTypeToggleAndMessageButton() {
        MapViewFragment map = (MapViewFragment) tab.mapPresenter;
        View toggle = tab.getView().findViewById(R.id.map_type);
        toggle.performClick();
        assertEquals(2, map.mapView.getMap().getMapType());
        assertEquals(2, activity.getSharedPreferences("pref_app", 0).getInt("map_type", 0));
        toggle.performClick();
        assertEquals(1, map.mapView.getMap().getMapType());

        tab.messageView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g7", chat.getStringExtra("group_id"));
    }

    @Test
    public void groupPagesForCarersAndCared() {
        assertTrue(tab.currentPage instanceof app.group.ui.GroupMemberFragment);
        tab.groupTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = tab.groupListFragment.recyclerView;
        List<?> items = tab.groupListFragment.adapter.items;
        assertEquals(List.of(SessionManager.csSession, SessionManager.tabSession, SessionManager.sessionList.get(0)), items);

        await(() -> groups.findViewHolderForAdapterPosition(0) != null);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", tab.currentGroup.id);
        assertTrue(tab.currentPage instanceof GroupContactPage);
        assertEquals(List.of("k1", "k2"), rows(tab.groupChatPage.adapter));
        // A row's "option": the deviceItems menu, here the place area of k2.
        RecyclerView cared = tab.groupChatPage.recyclerView;
        await(() -> cared.findViewHolderForAdapterPosition(1) != null);
        deviceMenu(cared.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.option), 4);
        assertEquals("k2", started(MapAreaActivity.class).getStringExtra("uid"));
        assertEquals(View.INVISIBLE, tab.messageView.getVisibility());

        tab.groupTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> groups.findViewHolderForAdapterPosition(1) != null);
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t", tab.currentGroup.id);
        assertTrue(tab.currentPage instanceof GroupDashboardFragment);
        assertEquals(List.of("gran"), rows(tab.settingsPage.adapter));
        assertTrue(tab.groupChatPage.isHidden());
    }

    @Test
    public void calendarChangesAreCopiedIntoTheDeviceCalendar() {
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        // Without the calendar permission nothing is written; the permission is asked for.
        imMessage(50, event(5, "Swimming"));
        assertEquals(-1, CalendarHelper.findCalendarId(activity, "g7"));
        assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_CALENDAR));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        imMessage(50, event(5, "Swimming"));
        imMessage(50, event(6, "Piano"));
        imMessage(50, event(6, "Piano lesson"));
        assertEquals(List.of("Swimming", "Piano lesson"), deviceCalendar());
        imMessage(51, "5");
        assertEquals(List.of("Piano lesson"), deviceCalendar());
    }

    private List<String> members() {
        List<String> uids = new ArrayList<>();
        for (GroupMember member : tab.groupMemberFragment.memberAdapter.items) {
            uids.add(member.uid);
        }
        return uids;
    }

    /** The member list's row at the position, scrolled into view. */
    private View memberRow(int position) {
        RecyclerView list = tab.groupMemberFragment.recyclerView;
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen started last, checked to be of the class. */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the item of the deviceItems menu that the view (a row's "more" or "option") opens. */
    private void deviceMenu(View opener, int item) {
        opener.performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        await(() -> items.findViewHolderForAdapterPosition(item) != null);
        items.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    @Test
    public void memberListOfTwoGroupsOpensGroupScreensAndDeviceMenu() {
        GroupInfo school = new GroupInfo("School", "g8");
        school.members.add(new GroupMember(me, 1));
        school.members.add(new GroupMember("k1", 2));
        SessionManager.sessionList.add(school);
        DeviceInfo phone = new DeviceInfo();
        phone.id = "android@k1";
        phone.online = true;
        SessionManager.userCache.get("k1").devices.add(phone);
        JsonObject care = new JsonObject();
        care.addProperty("id", me + ":k1");
        backend.save("care", care);

        assertEquals(List.of("o", me, "a1", "i", "c"), members());
        // a1 has no online Android phone: no lock settings.
        deviceMenu(memberRow(2).findViewById(R.id.more), 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_online), ShadowToast.getTextOfLatestToast());
        deviceMenu(memberRow(2).findViewById(R.id.more), 4);
        assertEquals("a1", started(MapAreaActivity.class).getStringExtra("uid"));

        tab.groupTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = tab.groupListFragment.recyclerView;
        await(() -> groups.findViewHolderForAdapterPosition(3) != null);
        groups.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("o", me, "k1", "i", "c"), members());
        memberRow(0).findViewById(R.id.title).performClick();
        assertEquals("g8", started(GroupInfoActivity.class).getStringExtra("group_id"));
        memberRow(0).findViewById(R.id.add_course).performClick();
        assertEquals(GroupCodeActivity.class, started(GroupLoadActivity.class).getSerializableExtra("clazz"));
        memberRow(3).performClick();
        Intent invite = started(GroupLoadActivity.class);
        assertEquals(List.of(InviteCodeActivity.class, "g8", "School"),
                List.of(invite.getSerializableExtra("clazz"), invite.getStringExtra("uid"), invite.getStringExtra("name")));
        assertEquals(activity.getString(R.string.add_cared), ((TextView) memberRow(4)).getText().toString());
        memberRow(4).performClick();
        assertEquals(CareCodeActivity.class, started(GroupLoadActivity.class).getSerializableExtra("clazz"));

        deviceMenu(memberRow(2).findViewById(R.id.more), 0);
        assertEquals("android@k1", started(RtcViewActivity.class).getStringExtra("device_id"));
        deviceMenu(memberRow(2).findViewById(R.id.more), 1);
        assertEquals("android@k1", started(LockSettingActivity.class).getStringExtra("extra_lock_client_id"));
        deviceMenu(memberRow(2).findViewById(R.id.more), 3);
        assertEquals("k1", started(SiteListActivity.class).getStringExtra("uid"));
        // A member who joins (the IM service's message 21) goes before the invite and add-care rows, counted once.
        imMessage(21, "g8", "{\"uid\":\"k2\",\"role\":2}");
        assertEquals(List.of("o", me, "k1", "k2", "i", "c"), members());
        String three = activity.getString(R.string.member) + " ( 3 )";
        assertEquals(three, tab.groupTitleView.getText().toString());
        assertTrue(((TextView) memberRow(0).findViewById(R.id.title)).getText().toString().startsWith(three));
        // Ending the care from the menu takes the member out of the group's list.
        deviceMenu(memberRow(2).findViewById(R.id.more), 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> backend.collection("care").isEmpty());
        await(() -> members().equals(List.of("o", me, "k2", "i", "c")));
    }
}
