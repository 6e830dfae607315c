package com.brivanix.kuaibao.moment;

import static org.junit.Assert.assertEquals;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.data.PermissionItem;
import app.model.PermNote;
import d.c.a.http.ApiClient;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PermNoteActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        // Another user's note, which must not show.
        JsonObject other = new JsonObject();
        other.addProperty("user_id", "someone-else");
        other.addProperty("type", 31);
        other.addProperty("time", System.currentTimeMillis());
        backend.save("perms", other);
    }

    @Test
    public void listsTheUsersOwnPermissionNotes() {
        loginAs(backend, "kid@example.com");
        // The two permissions the app reports as not granted (as it does after joining a group).
        ApiClient.api.reportPermissions(Arrays.asList(new PermissionItem(30, 0), new PermissionItem(32, 0))).blockingFirst();

        PermNoteActivity screen = Robolectric.buildActivity(PermNoteActivity.class).setup().get();
        await(() -> screen.adapter.items.size() == 2);
        assertEquals(30, ((PermNote) screen.adapter.items.get(0)).type);
        assertEquals(32, ((PermNote) screen.adapter.items.get(1)).type);
        RecyclerView list = screen.findViewById(R.id.list);
        await(() -> list.getChildCount() == 2);
        assertEquals(screen.getString(R.string.perm_app_usage1),
                ((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString());
        assertEquals(screen.getString(R.string.perm_floating_window1),
                ((TextView) list.getChildAt(1).findViewById(R.id.summary)).getText().toString());
    }
}
