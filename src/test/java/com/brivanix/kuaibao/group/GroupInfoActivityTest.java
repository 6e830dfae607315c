package com.brivanix.kuaibao.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.user.MyInfoActivity;
import com.brivanix.kuaibao.user.OtherInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.GroupInfo;
import app.data.UserInfo;
import app.im.session.SessionManager;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
    }

    private static JsonObject member(String uid, int role) {
        JsonObject member = new JsonObject();
        member.addProperty("uid", uid);
        member.addProperty("role", role);
        member.addProperty("permit", 7);
        return member;
    }

    private static void know(String uid, String name) {
        UserInfo user = new UserInfo(uid);
        user.name = name;
        user.loaded = true;
        SessionManager.userCache.put(uid, user);
    }

    @Test
    public void showsTheMembersAndLeavesTheGroup() {
        String mum = loginAs(backend, "mum@example.com");
        String dad = loginAs(backend, "dad@example.com");
        JsonObject stored = new JsonObject();
        stored.addProperty("name", "Lee family");
        JsonArray members = new JsonArray();
        members.add(member(dad, 1));
        members.add(member(mum, 2));
        stored.add("members", members);
        stored = backend.save("groups", stored);
        String gid = stored.get("id").getAsString();
        SessionManager.sessionList.add(backend.gson.fromJson(stored, GroupInfo.class));
        know(dad, "Dad");
        know(mum, "Mum");

        // An unknown group closes the screen.
        assertTrue(Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("group_id", "nope")).setup().get().isFinishing());

        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("group_id", gid)).setup().get();
        assertEquals("Lee family", ((TextView) info.findViewById(R.id.title)).getText().toString());
        RecyclerView list = info.findViewById(R.id.list);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Dad", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Mum", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        list.getChildAt(1).performClick();
        Intent other = shadowOf(info).getNextStartedActivity();
        assertEquals(OtherInfoActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(mum, other.getStringExtra("user_id"));
        list.getChildAt(0).performClick();
        Intent mine = shadowOf(info).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), mine.getComponent().getClassName());

        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, mine).setup().get();
        assertEquals("Dad", ((TextView) myInfo.findViewById(R.id.name)).getText().toString());
        CompoundButton location = myInfo.findViewById(R.id.allow_location);
        assertTrue(location.isChecked());
        location.performClick();
        await(() -> !myInfo.member.canManage());
        assertEquals(3, backend.collection("groups").get(gid).getAsJsonArray("members").get(0).getAsJsonObject().get("permit").getAsInt());

        // The screen hides the leave button and gives it no listener; its branch of onClick still leaves.
        myInfo.onClick(myInfo.findViewById(R.id.leave));
        await(myInfo::isFinishing);
        JsonArray left = backend.collection("groups").get(gid).getAsJsonArray("members");
        assertEquals(1, left.size());
        assertEquals(mum, left.get(0).getAsJsonObject().get("uid").getAsString());
        assertFalse(info.isFinishing());
    }
}
