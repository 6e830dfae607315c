package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.dashboard.GroupContactPage;
import app.dashboard.GroupDashboardFragment;
import app.data.AppItem;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.menu.MenuItem;
import app.recycler.BaseListAdapter;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.sessionList.clear();
        SessionManager.sessionUids.clear();
        SessionManager.pendingUids.clear();
        SessionManager.userCache.clear();
    }

    private String signIn(String account, int type) {
        loginAs(backend, account);
        UserInfo me = new UserInfo(UserInfo.currentUid);
        me.type = type;
        me.loaded = true;
        SessionManager.userCache.put(me.uid, me);
        return me.uid;
    }

    private static HomeFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static List<Integer> grid(HomeFragment home) {
        List<Integer> titles = new ArrayList<>();
        for (Object item : ((BaseListAdapter) home.recyclerView.getAdapter()).items) {
            titles.add(((MenuItem) item).titleRes);
        }
        return titles;
    }

    private static List<String> rows(BaseListAdapter adapter) {
        List<String> uids = new ArrayList<>();
        for (Object item : adapter.items) {
            uids.add(((AppItem) item).uid);
        }
        return uids;
    }

    @Test
    public void parentSeesTheReportsAndPinsAMemberToTheTop() {
        String me = signIn("mum@example.com", 1);
        for (String kid : new String[]{"k1", "k2", "k3"}) {
            JsonObject care = new JsonObject();
            care.addProperty("id", me + ":" + kid);
            care.addProperty("care_id", me);
            care.addProperty("user_id", kid);
            backend.save("care", care);
            SessionManager.sessionUids.add(kid);
        }

        HomeFragment home = open();
        assertEquals(List.of(R.string.app_use_report, R.string.trace_report, R.string.lock_screen,
                R.string.calendar, R.string.wangke_report), grid(home));
        assertTrue(home.dashboardFragment instanceof GroupContactPage);
        assertEquals(View.GONE, home.noMemberLayout.getVisibility());
        BaseListAdapter adapter = home.dashboardFragment.adapter;
        assertEquals(List.of("k1", "k2", "k3"), rows(adapter));

        // The pin of k3's row: the server records it, and k3 moves up under the first row.
        RecyclerView list = home.dashboardFragment.recyclerView;
        list.scrollToPosition(2);
        await(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.badge).performClick();
        await(() -> rows(adapter).equals(List.of("k1", "k3", "k2")));
        assertTrue(backend.collection("care").get(me + ":k3").get("set_top").getAsBoolean());
    }

    @Test
    public void childSeesTheCalendarOnlyAndTheNoMemberLayout() {
        signIn("kid@example.com", 2);

        HomeFragment home = open();
        assertEquals(List.of(R.string.calendar), grid(home));
        assertTrue(home.dashboardFragment instanceof GroupDashboardFragment);
        // Nobody cares for this child yet: the no-member layout shows.
        assertEquals(View.VISIBLE, home.noMemberLayout.getVisibility());
    }
}
