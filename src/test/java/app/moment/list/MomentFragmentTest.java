package app.moment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static app.messaging.MessageDispatcherTest.login;
import static app.messaging.MessageDispatcherTest.startService;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.data.Moment;
import app.data.UserInfo;
import app.im.session.SessionManager;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class MomentFragmentTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.userCache.clear();
        login(backend, startService(), "kid@example.com");
        SessionManager.userCache.put(UserInfo.currentUid, new UserInfo(UserInfo.currentUid));
    }

    private void publish(MomentFragment fragment, String text) {
        fragment.getView().findViewById(R.id.publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(View view) {
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void publishTwoShowAtOncePullReloadsDeleteOneAndRefuseAnEmptyPost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MomentFragment fragment = new MomentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> !fragment.refreshLayout.isRefreshing());

        publish(fragment, "  first walk in the park ");
        await(() -> fragment.adapter.getItemCount() == 1);
        publish(fragment, "second");
        await(() -> fragment.adapter.getItemCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        publish(fragment, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, backend.collection("posts").size());
        // The empty text is refused: the dialog stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertEquals("second", ((Moment) fragment.adapter.getItem(0)).data.text);
        pull(fragment.refreshLayout);
        assertTrue(fragment.refreshLayout.isRefreshing());
        // Robolectric runs the spinner's animation but never calls View.onAnimationEnd, where SwipeRefreshLayout calls onRefresh
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(fragment.refreshLayout, "mCircleView"), "onAnimationEnd");
        await(() -> !fragment.refreshLayout.isRefreshing() && fragment.adapter.getItemCount() == 2);
        Moment newest = (Moment) fragment.adapter.getItem(0);
        assertEquals("second", newest.data.text);
        assertEquals("first walk in the park", ((Moment) fragment.adapter.getItem(1)).data.text);

        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1000, 2000);
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        RecyclerView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> fragment.adapter.getItemCount() == 1);
        assertEquals(1, backend.collection("posts").size());
        assertTrue(!backend.collection("posts").containsKey(newest.id));
    }
}
