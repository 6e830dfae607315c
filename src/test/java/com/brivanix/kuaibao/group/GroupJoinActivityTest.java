package com.brivanix.kuaibao.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.UserInfo;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
    }

    private void signIn(String account) {
        JsonObject cookie = backend.login(account);
        UserInfo.currentUid = cookie.get("userId").getAsString();
        UserInfo.accessKey = cookie.get("access_key").getAsString();
    }

    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private String createGroup(String name) {
        GroupCreateActivity screen = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();
        screen.nameEditor.setText(name);
        screen.findViewById(R.id.ok).performClick();
        await(screen::isFinishing);
        String id = null;
        for (JsonObject group : backend.collection("groups").values()) {
            if (name.equals(group.get("name").getAsString())) {
                id = group.get("id").getAsString();
            }
        }
        return id;
    }

    @Test
    public void createsTwoGroupsAndJoinsOneByItsCode() {
        signIn("alice@example.com");
        String owner = UserInfo.currentUid;
        createGroup("Family");
        String school = createGroup("School");
        assertEquals(2, backend.collection("groups").size());

        GroupCodeActivity codeScreen = Robolectric.buildActivity(GroupCodeActivity.class,
                new Intent().putExtra("uid", school).putExtra("name", "School")).setup().get();
        await(() -> codeScreen.groupCode != null);
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.code0, R.id.code1, R.id.code2, R.id.code3, R.id.code4, R.id.code5}) {
            shown.append(((TextView) codeScreen.findViewById(id)).getText());
        }
        assertEquals(codeScreen.groupCode, shown.toString());

        signIn("bob@example.com");
        GroupJoinActivity joinScreen = Robolectric.buildActivity(GroupJoinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText editor = joinScreen.findViewById(R.id.editor);
        editor.setText(shown.substring(0, 5));
        joinScreen.findViewById(R.id.ok).performClick();
        assertEquals(joinScreen.getString(R.string.tips_invite_code_incorrect), ShadowToast.getTextOfLatestToast());

        editor.setText(shown);
        joinScreen.findViewById(R.id.ok).performClick();
        await(joinScreen::isFinishing);
        assertEquals(2, backend.collection("groups").get(school).getAsJsonArray("members").size());
        assertEquals(owner, backend.collection("care").values().iterator().next().get("care_id").getAsString());
    }
}
