package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.Marker;
import com.brivanix.kuaibao.R;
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
import app.data.LocationInfo;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.map.MapViewFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private BackendStandIn backend;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.sessionList.clear();
        SessionManager.locationCache.clear();
        SessionManager.userCache.clear();
        me = loginAs(backend, "dad@example.com");
        SessionManager.csSession.members.clear();
        SessionManager.tabSession.members.clear();
    }

    private GroupInfo group(String name, String... uids) {
        JsonObject record = new JsonObject();
        record.addProperty("name", name);
        com.google.gson.JsonArray members = new com.google.gson.JsonArray();
        GroupInfo group = new GroupInfo(name, "");
        for (String uid : uids) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", uid);
            m.addProperty("role", uid.equals(me) ? 1 : 2);
            m.addProperty("permit", 7);
            members.add(m);
        }
        record.add("members", members);
        group.id = backend.save("groups", record).get("id").getAsString();
        for (String uid : uids) {
            GroupMember member = new GroupMember(uid, uid.equals(me) ? 1 : 2);
            member.permit = 7;
            group.members.add(member);
            UserInfo user = new UserInfo(uid);
            user.name = "user" + uid;
            user.loaded = true;
            SessionManager.userCache.put(uid, user);
        }
        SessionManager.sessionList.add(group);
        return group;
    }

    private void locate(String uid, double lat, double lng, float speed) {
        LocationInfo location = new LocationInfo(lat, lng);
        location.speed = speed;
        location.time = System.currentTimeMillis();
        location.site = "Street " + uid;
        SessionManager.locationCache.put(uid, location);
    }

    private static List<String> markerPositions(MapViewFragment map) {
        List<String> out = new ArrayList<>();
        for (Marker marker : map.mapView.getMap().getMarkers()) {
            out.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    public void showsTheGroupsMembersAndSwitchesGroup() {
        GroupInfo family = group("Family", me, "a1", "a2");
        GroupInfo school = group("School", me, "b1");
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0).edit()
                .putString("group_id", family.id).commit();
        locate(me, 31.20, 121.40, 36f);
        locate("a1", 31.21, 121.41, 0f);
        locate("a2", 31.22, 121.42, 12f);
        locate("b1", 31.30, 121.50, 3f);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapFragment tab = new MapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        MapViewFragment map = (MapViewFragment) tab.mapPresenter;

        // Three members with stored locations: three markers, my own with its info window.
        assertEquals(family, tab.currentGroup);
        assertEquals(List.of("31.2,121.4", "31.21,121.41", "31.22,121.42"), markerPositions(map));
        Marker mine = map.namedMarkers.get(me);
        assertTrue(mine.isInfoWindowShown());
        assertEquals("36 km/h", ((TextView) mine.getInfoWindow().getView().findViewById(R.id.tv_move)).getText().toString());
        assertEquals("Member ( 3 )", tab.groupTitleView.getText().toString());

        // Tapping a member row centres the map on it; tapping its marker opens its window.
        RecyclerView rows = tab.groupMemberFragment.recyclerView;
        int a2Row = tab.groupMemberFragment.memberAdapter.items.indexOf(new GroupMember("a2", 0));
        rows.scrollToPosition(a2Row);
        await(() -> rows.findViewHolderForAdapterPosition(a2Row) != null);
        rows.findViewHolderForAdapterPosition(a2Row).itemView.performClick();
        assertEquals(31.22, map.mapView.getMap().getMapStatus().target.latitude, 1e-9);
        float cx = map.mapView.getWidth() / 2f, cy = map.mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        Marker a2 = map.namedMarkers.get("a2");
        assertTrue(a2.isInfoWindowShown());
        assertEquals("12 km/h", ((TextView) a2.getInfoWindow().getView().findViewById(R.id.tv_move)).getText().toString());
        assertTrue(!mine.isInfoWindowShown());

        // The group switcher: open it from the title, pick the other group.
        tab.groupTitleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = tab.groupListFragment.recyclerView;
        await(() -> groups.findViewHolderForAdapterPosition(1) != null);
        int schoolRow = tab.groupListFragment.adapter.items.indexOf(school);
        groups.findViewHolderForAdapterPosition(schoolRow).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(school, tab.currentGroup);
        assertEquals(List.of("31.2,121.4", "31.3,121.5"), markerPositions(map));
        assertEquals(school.id, activity.getSharedPreferences("pref_app", 0).getString("group_id", null));

        // A member without a location gets no marker.
        GroupInfo empty = group("Club", me, "c1");
        tab.onResult(101, 0, empty);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("31.2,121.4"), markerPositions(map));
        assertNotNull(tab.groupMemberFragment.memberAdapter);
        assertEquals(View.VISIBLE, tab.messageView.getVisibility());
    }
}
