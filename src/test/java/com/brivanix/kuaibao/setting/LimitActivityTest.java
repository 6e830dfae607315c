package com.brivanix.kuaibao.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.brivanix.kuaibao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LimitActivityTest {

    /** The guide opens its picture sections, Next shows the system-settings rows; usage and overlay rows follow the grants. */
    @Test
    public void guideThenSystemSettings() {
        Application app = RuntimeEnvironment.getApplication();
        LimitActivity guide = Robolectric.buildActivity(LimitActivity.class,
                new Intent(app, LimitActivity.class).putExtra("arg_is_sys_setting", false)).setup().get();
        assertEquals(View.GONE, guide.findViewById(R.id.layout_safe_limit1).getVisibility());
        assertEquals(1, guide.adapter2.getItemCount());
        assertEquals(1, guide.adapter4.getItemCount());
        guide.findViewById(R.id.layout_safe_limit4).performClick();
        assertEquals(View.VISIBLE, guide.limit4List.getVisibility());
        assertEquals(View.GONE, guide.limit2List.getVisibility());
        guide.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("arg_is_sys_setting", false));

        ShadowSettings.setCanDrawOverlays(false);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<LimitActivity> controller = Robolectric.buildActivity(LimitActivity.class, next).setup();
        LimitActivity sys = controller.get();
        assertEquals(app.getString(R.string.sys_limit_setting1), sys.limit1Text.getText().toString());
        assertEquals(app.getString(R.string.sys_limit_setting3), sys.limit3Text.getText().toString());
        // Usage access off: the row opens its settings screen.
        sys.findViewById(R.id.layout_safe_limit1).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(sys).getNextStartedActivity().getAction());

        // Overlay: the explanation first, then the system screen; coming back granted turns the row on.
        sys.findViewById(R.id.layout_safe_limit3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent overlay = shadowOf(sys).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(sys).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.sys_limit_setting3_open), sys.limit3Text.getText().toString());

        // Usage access granted in settings: the row reads on after the return, and a tap only says so.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        controller.pause().resume();
        assertEquals(app.getString(R.string.sys_limit_setting1_open), sys.limit1Text.getText().toString());
        sys.findViewById(R.id.layout_safe_limit1).performClick();
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(sys).getNextStartedActivity());
    }
}
