package com.brivanix.kuaibao.permit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import app.permission.PermissionAdapter;
import standin.BackendStandIn;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PermListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        TestSupport.loginAs(backend, "dad@example.com");
    }

    private static PermissionAdapter.ItemViewHolder row(PermListActivity list, int position) {
        RecyclerView view = list.findViewById(R.id.list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return (PermissionAdapter.ItemViewHolder) view.findViewHolderForAdapterPosition(position);
    }

    /**
     * A parent's list (no usage rows): storage granted already says how to revoke; the camera,
     * refused without a rationale, goes through the settings screen and reads On after the return.
     */
    @Test
    public void listAsksCameraThroughSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<PermListActivity> controller = Robolectric.buildActivity(PermListActivity.class).setup();
        PermListActivity list = controller.get();
        assertEquals(9, list.adapter.getItemCount());
        assertEquals(100, list.adapter.items.get(4).id);
        row(list, 4).itemView.performClick();
        assertEquals(app.getString(R.string.tips_revoke_perm), ShadowToast.getTextOfLatestToast());

        PermissionAdapter.ItemViewHolder camera = row(list, 5);
        assertFalse(camera.checkBox.isSelected());
        camera.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("perm"));
        assertTrue(row(list, 5).checkBox.isSelected());

        list.findViewById(R.id.ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
