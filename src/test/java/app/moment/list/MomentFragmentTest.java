package app.moment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.app.Dialog;
import android.os.Looper;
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
        loginAs(backend, "kid@example.com");
        SessionManager.userCache.put(UserInfo.currentUid, new UserInfo(UserInfo.currentUid));
    }

    private void publish(MomentFragment fragment, String text) {
        fragment.getView().findViewById(R.id.publish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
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
    public void publishTwoDeleteOneAndRefuseAnEmptyPost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MomentFragment fragment = new MomentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> !fragment.refreshLayout.isRefreshing());

        publish(fragment, "  first walk in the park ");
        await(() -> backend.collection("posts").size() == 1);
        publish(fragment, "second");
        await(() -> backend.collection("posts").size() == 2);
        publish(fragment, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, backend.collection("posts").size());

        fragment.loadMoments(false);
        await(() -> fragment.adapter.getItemCount() == 2);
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
