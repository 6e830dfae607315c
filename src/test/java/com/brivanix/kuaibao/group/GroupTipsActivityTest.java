package com.brivanix.kuaibao.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.invite.CareCodeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.group.ui.RolePickerDialog;
import app.util.sys.AppUtils;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupTipsActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
    }

    /** Picks a role in the screen's role dialog and answers what the screen started. */
    private static ShadowActivity.IntentForResult pick(GroupTipsActivity tips, int role) {
        RolePickerDialog dialog = (RolePickerDialog) tips.getSupportFragmentManager().findFragmentByTag("role");
        dialog.requireView().findViewById(role).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(tips).getNextStartedActivityForResult();
    }

    @Test
    public void onboardingMakesTheFamilyGroupOrJoinsOne() {
        String me = loginAs(backend, "dad@example.com");
        GroupTipsActivity tips = Robolectric.buildActivity(GroupTipsActivity.class).setup().get();
        // A code nobody made is refused and the choice of roles is offered.
        tips.editText.setText("ZZZZZZ");
        tips.findViewById(R.id.group_create).performClick();
        await(() -> tips.getSupportFragmentManager().findFragmentByTag("role") != null);
        assertEquals(tips.getString(R.string.tips_invite_code_incorrect), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult create = pick(tips, R.id.parent);
        assertEquals(GroupLoadActivity.class.getName(), create.intent.getComponent().getClassName());

        // The family group is made, then its care code screen opens.
        GroupLoadActivity load = Robolectric.buildActivity(GroupLoadActivity.class, new Intent(create.intent)).setup().get();
        await(() -> shadowOf(load).peekNextStartedActivityForResult() != null);
        JsonObject group = backend.collection("groups").values().iterator().next();
        assertEquals("#family_group#", group.get("desc").getAsString());
        assertEquals(me, group.getAsJsonArray("members").get(0).getAsJsonObject().get("uid").getAsString());
        Intent careCode = shadowOf(load).getNextStartedActivityForResult().intent;
        assertEquals(CareCodeActivity.class.getName(), careCode.getComponent().getClassName());
        assertEquals(group.get("id").getAsString(), careCode.getStringExtra("group_id"));

        // With that group given, no second group is made.
        GroupLoadActivity again = Robolectric.buildActivity(GroupLoadActivity.class, new Intent()
                .putExtra("uid", group.get("id").getAsString()).putExtra("clazz", CareCodeActivity.class)).setup().get();
        assertEquals(group.get("id").getAsString(), shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("uid"));
        assertEquals(1, backend.collection("groups").size());

        shadowOf(tips).receiveResult(create.intent, Activity.RESULT_OK, null);
        assertTrue(tips.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tips).getResultCode());
        assertEquals(16 | 4, AppUtils.getPrefInt(tips, "pref_app", "guide01", 0));

        // With the field left empty the roles are offered at once; a child joins a group.
        GroupTipsActivity second = Robolectric.buildActivity(GroupTipsActivity.class).setup().get();
        second.findViewById(R.id.group_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent join = pick(second, R.id.child).intent;
        assertEquals(GroupJoinActivity.class.getName(), join.getComponent().getClassName());
        assertTrue(join.getBooleanExtra("care", false));
    }
}
