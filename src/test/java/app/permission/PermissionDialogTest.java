package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.UserInfo;
import core.chat.ChatHelper;
import standin.BackendStandIn;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private BackendStandIn backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** Logs in a user of the type (1 parent, 2 child), starts the main screen and waits the 30 s of its permission check. */
    private ActivityController<MainActivity> startMain(int type) {
        String uid = TestSupport.loginAs(backend, "user" + type + "@example.com");
        UserInfo me = new UserInfo(uid);
        me.name = "Kid";
        me.type = type;
        me.loaded = true;
        ChatHelper.saveUserInfo(me);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        return controller;
    }

    private static View row(Fragment dialog, int position) {
        RecyclerView list = dialog.requireView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A child's phone: the gate lists usage access and the floating window; Go home enables only when both are on, then the optional list follows. */
    @Test
    public void childGateNeedsBothGrants() {
        ActivityController<MainActivity> controller = startMain(2);
        MainActivity main = controller.get();
        PermissionDialog gate = (PermissionDialog) main.getSupportFragmentManager().findFragmentByTag("child_perm");
        assertEquals(2, gate.adapter.getItemCount());
        assertFalse(gate.okButton.isEnabled());
        row(gate, 0).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertFalse(gate.okButton.isEnabled());
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(gate.okButton.isEnabled());
        gate.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("child_perm"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("other_perm") instanceof PermissionSettingsFragment);
    }

    /** A parent: the optional list; notifications are on already (a toast), battery opens its settings, location is asked through PermissionFragment. */
    @Test
    public void optionalListAsksLocation() {
        MainActivity main = startMain(1).get();
        PermissionSettingsFragment optional = (PermissionSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("other_perm");
        assertEquals(4, optional.adapter.getItemCount());
        row(optional, 0).performClick();
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        row(optional, 1).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(main).getNextStartedActivity().getAction());

        row(optional, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("perm") instanceof PermissionFragment);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("perm"));
        assertTrue(PermitManager.hasLocationPermission(main));
    }
}
