package app.common.core.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;
import com.brivanix.kuaibao.main.SplashActivity;
import com.brivanix.kuaibao.permit.PermListActivity;
import com.brivanix.kuaibao.setting.AboutActivity;
import com.brivanix.kuaibao.setting.PrivacyActivity;
import com.brivanix.kuaibao.user.InfoEditActivity;
import com.brivanix.kuaibao.user.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.data.UserInfo;
import core.chat.ChatHelper;
import standin.BackendStandIn;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
    }

    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** The Mine tab shows the uid until the profile has a name, opens its four entries, and logs out to the splash screen. */
    @Test
    public void entriesAndLogOut() {
        String uid = TestSupport.loginAs(backend, "mum@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineFragment mine = (MineFragment) main.tabFragments[3];
        assertEquals(uid, mine.nameView.getText().toString());
        UserInfo me = new UserInfo(uid);
        me.name = "Mum";
        me.loaded = true;
        ChatHelper.saveUserInfo(me);
        controller.pause().resume();
        assertEquals("Mum", mine.nameView.getText().toString());

        View page = mine.getView();
        page.findViewById(R.id.mine_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), next(main));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Mum", ((TextView) profile.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.mine_permission).performClick();
        assertEquals(PermListActivity.class.getName(), next(main));
        page.findViewById(R.id.mine_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), next(main));
        page.findViewById(R.id.mine_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(main));

        page.findViewById(R.id.mine_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", UserInfo.currentUid);
        assertEquals(SplashActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    /** The name row opens the profile edit; both names empty is refused; each saved name shows on Mine and the profile. */
    @Test
    public void nameRowEditsTheProfile() {
        String uid = TestSupport.loginAs(backend, "dad@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MineFragment mine = (MineFragment) main.tabFragments[3];
        boolean first = true;
        for (String[] name : new String[][]{{"Tom", "Lee"}, {"Nadia", "Okafor"}}) {
            mine.nameView.performClick();
            Intent edit = shadowOf(main).getNextStartedActivity();
            assertEquals(InfoEditActivity.class.getName(), edit.getComponent().getClassName());
            InfoEditActivity screen = Robolectric.buildActivity(InfoEditActivity.class, edit).setup().get();
            if (first) {
                screen.findViewById(R.id.right_text_view).performClick();
                assertEquals(screen.getString(R.string.profile_name_tip), ShadowToast.getTextOfLatestToast());
                first = false;
            }
            screen.firstNameEdit.setText(name[0]);
            screen.lastNameEdit.setText(name[1]);
            screen.findViewById(R.id.right_text_view).performClick();
            TestSupport.await(screen::isFinishing);
            assertEquals(name[1], backend.collection("profiles").get(uid).get("lastName").getAsString());
            controller.pause().resume();
            assertEquals(name[0] + " " + name[1], mine.nameView.getText().toString());
            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            assertEquals(name[0] + " " + name[1], ((TextView) profile.findViewById(R.id.title)).getText().toString());
        }
    }
}
