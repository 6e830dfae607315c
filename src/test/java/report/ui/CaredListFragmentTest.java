package report.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.report.CaredUserActivity;
import com.brivanix.kuaibao.report.UsageReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.UserInfo;
import app.im.session.SessionManager;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CaredListFragmentTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "dad@example.com");
        SessionManager.userCache.put(UserInfo.currentUid, new UserInfo(UserInfo.currentUid));
        for (String[] kid : new String[][]{{"k1", "Kim"}, {"k2", "Lea"}}) {
            UserInfo user = new UserInfo(kid[0]);
            user.name = kid[1];
            SessionManager.userCache.put(kid[0], user);
            SessionManager.sessionUids.add(kid[0]);
        }
    }

    @Test
    public void gridListsTheCaredUsersAndOpensTheTappedMembersReport() {
        CaredUserActivity host = Robolectric.buildActivity(CaredUserActivity.class, new Intent().putExtra("cate", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CaredListFragment grid = (CaredListFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);

        RecyclerView list = host.findViewById(R.id.cared_list);
        await(() -> list.getChildCount() == 2);
        assertEquals("Kim", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Lea", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.sel_icon).isSelected());
        assertFalse(list.getChildAt(1).findViewById(R.id.sel_icon).isSelected());

        list.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(UsageReportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Lea", open.getStringExtra("name"));
        assertEquals("k2", grid.caredAdapter.userId);
        UsageReportActivity report = Robolectric.buildActivity(UsageReportActivity.class, open).setup().get();
        assertEquals("k2", report.selectedUser.uid);
    }
}
