package com.brivanix.kuaibao.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.UserInfo;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountDActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "13800000003");
    }

    /** Next, then the reasons (none chosen: Delete stays off), then Delete (again after a failed try) removes the account and signs out. */
    @Test
    public void deleteAccountWithReasons() {
        String uid = UserInfo.currentUid;
        AccountDActivity activity = Robolectric.buildActivity(AccountDActivity.class).setup().get();
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = activity.findViewById(R.id.delete);
        assertFalse(delete.isEnabled());
        activity.findViewById(R.id.reason1).performClick();
        activity.findViewById(R.id.reason3).performClick();
        assertTrue(delete.isEnabled());
        // The server fails the first try: the user is told, and a second tap tries again.
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        delete.performClick();
        await(() -> activity.getString(R.string.account_del_failed).equals(ShadowToast.getTextOfLatestToast()));
        backend.server.setDispatcher(backend);
        delete.performClick();

        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(activity).getNextStartedActivity();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", UserInfo.currentUid);
        assertFalse(backend.collection("accounts").containsKey(uid));
        JsonObject deletion = backend.collection("deletions").values().iterator().next();
        assertEquals("[0,2]", deletion.get("reason").toString());
    }

    /** Cancel on the reasons page (a reason ticked) goes back to the main screen's first page; the account stays. */
    @Test
    public void cancelKeepsTheAccount() {
        AccountDActivity activity = Robolectric.buildActivity(AccountDActivity.class).setup().get();
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.reason2).performClick();
        activity.findViewById(R.id.cancel).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("page", -1));
        assertTrue(backend.collection("accounts").containsKey(UserInfo.currentUid));
    }
}
