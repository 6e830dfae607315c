package com.brivanix.kuaibao.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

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
        loginAs(backend, "alice@example.com");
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

        loginAs(backend, "bob@example.com");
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
