package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.calendar.add.AddCalendarActivity;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.brivanix.kuaibao.invite.UserQRCodeActivity;
import com.brivanix.kuaibao.note.SNoticeActivity;
import com.brivanix.kuaibao.permit.PermListActivity;
import com.brivanix.kuaibao.vip.VipCenterActivity;
import com.brivanix.kuaibao.web.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.menu.MenuItem;
import app.notice.NoticeSync;
import app.notice.db.NoticeDbHelper;
import app.recycler.BaseListAdapter;
import app.ui.badge.BadgeCounter;
import app.ui.base.UrlTokens;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    private BackendStandIn backend;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        BadgeCounter.counts.clear();
        BadgeCounter.targets.clear();
    }

    private String signIn(String account, int type) {
        String uid = loginAs(backend, account);
        SessionManager.sessionUids.clear();
        SessionManager.sessionList.clear();
        SessionManager.userCache.clear();
        SessionManager.locationCache.clear();
        SessionManager.pendingUids.clear();
        UserInfo me = new UserInfo(uid);
        me.type = type;
        me.loaded = true;
        SessionManager.userCache.put(uid, me);
        return uid;
    }

    private HomeFragment open() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private Intent tap(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> slides(HomeFragment home) {
        List<String> keys = new ArrayList<>();
        for (Object item : home.bannerAdapter.items) {
            keys.add(((BannerItem) item).key);
        }
        return keys;
    }

    @Test
    public void bannerShowsTheMissingPermissionAndHomeworkSlides() {
        signIn("mum@example.com", 1);
        HomeFragment home = open();
        assertEquals(List.of("perm_setting", "cal_setting"), slides(home));
        assertTrue(home.banner.looping);
        RecyclerView pager = home.banner.pager;
        assertEquals(PermListActivity.class.getName(), tap(pager, 0).getComponent().getClassName());
        // The homework slide asks for the calendar first; once granted it opens the homework form.
        pager.scrollToPosition(1);
        assertNull(tap(pager, 1));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Intent homework = tap(pager, 1);
        assertEquals(AddCalendarActivity.class.getName(), homework.getComponent().getClassName());
        assertTrue(homework.getBooleanExtra("extra_key_add_sch_for_homework", false));

        activity.getSharedPreferences("pref_app", 0).edit().putBoolean("self_study_set", true).commit();
        controller.pause().resume();
        assertEquals(List.of("perm_setting"), slides(home));
    }

    @Test
    public void noticesBadgeCountsNewNotices() {
        signIn("mum@example.com", 1);
        NoticeDbHelper.instance = null;
        NoticeSync.syncLimiter.disposeAll();
        for (long id : new long[]{1001, 1002, 1003}) {
            JsonObject n = new JsonObject();
            n.addProperty("id", id);
            n.addProperty("time", 1_700_000_000_000L + id);
            n.addProperty("t", "Notice " + id);
            backend.save("notices", n);
        }
        HomeFragment home = open();
        TextView badge = home.getView().findViewById(R.id.reminder);
        assertEquals(View.GONE, badge.getVisibility());

        NoticeSync.syncIfNeeded();
        await(() -> "3".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.getView().findViewById(R.id.notice).performClick();
        assertEquals(SNoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        NoticeSync.syncLimiter.disposeAll();
    }

    @Test
    public void addMemberByScanShowsTheJoinSuccessDialog() {
        String kid = backend.login("kid@example.com").get("userId").getAsString();
        signIn("dad@example.com", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeFragment home = open();
        home.getView().findViewById(R.id.right_image).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRScanJoinActivity.class.getName(), scan.getComponent().getClassName());

        // A code that is not the app's link adds nobody.
        QRScanJoinActivity wrong = Robolectric.buildActivity(QRScanJoinActivity.class, new Intent(scan)).setup().get();
        Intent camera = shadowOf(wrong).getNextStartedActivityForResult().intent;
        shadowOf(wrong).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", "hello"));
        assertTrue(wrong.isFinishing());
        assertEquals(0, backend.collection("care").size());

        QRScanJoinActivity join = Robolectric.buildActivity(QRScanJoinActivity.class, new Intent(scan)).setup().get();
        camera = shadowOf(join).getNextStartedActivityForResult().intent;
        shadowOf(join).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", "kuaibao://care?userId=" + kid));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("join_success") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("join_success");
        assertEquals(kid, dialog.getArguments().getString("uid"));
        assertEquals(1, backend.collection("care").size());

        // A child shows its own QR code to be added.
        signIn("girl@example.com", 2);
        HomeFragment childHome = open();
        childHome.noMemberLayout.findViewById(R.id.add).performClick();
        assertEquals(UserQRCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipPopupOpensTheVipCentreAndTheInvitePage() {
        signIn("mum@example.com", 1);
        HomeFragment home = open();
        View vip = home.getView().findViewById(R.id.vip);
        for (int row = 0; row < 2; row++) {
            vip.performClick();
            ViewGroup root = (ViewGroup) vip.getRootView();
            RecyclerView menu = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.list);
            List<Integer> titles = new ArrayList<>();
            for (Object item : ((BaseListAdapter) menu.getAdapter()).items) {
                titles.add(((MenuItem) item).titleRes);
            }
            assertEquals(List.of(R.string.vip_center, R.string.vip_invite), titles);
            Intent next = tap(menu, row);
            if (row == 0) {
                assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("https://www.app-site.example/vip_invite.html", next.getStringExtra(UrlTokens.urlToken));
                assertTrue(next.getBooleanExtra("credit", false));
            }
        }
    }
}
