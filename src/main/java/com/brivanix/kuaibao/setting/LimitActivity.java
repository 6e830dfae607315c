/*
 * One activity serves two screens, chosen by the boolean extra "arg_is_sys_setting". The guide
 * screen lets rows expand and collapse picture lists. The system-settings screen shows whether
 * usage access, notifications, overlay and write-settings permissions are on, and sends the user
 * to turn them on. onCreate builds the layout for the flag, onResume refreshes the status texts
 * only in settings mode, and onClick sends each row tap down the same flag. The guide's next
 * button starts a second instance with the flag set to true.
 */
package com.brivanix.kuaibao.setting;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.NotificationManagerCompat;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;

import app.support.ActivityTracker;
import app.support.FileLogger;
import base.common.app.limit.LimitAdapter;
import base.common.app.limit.OpenItemBinder;
import base.common.app.limit.OverlayPermissionCallback;
import base.common.app.limit.PowerItemBinder;
import base.common.app.limit.WriteSettingsCallback;
import base.common.app.model.ImageItem;
import app.util.sys.AppUtils;
import app.permission2.PermissionActivity2;
import app.permission.PermitManager;
import base.common.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LimitActivity extends PermissionActivity2 implements View.OnClickListener {

    /**
     * The four status texts are only looked up in settings mode, so they stay null on the guide
     * screen; onResume reads them only when sysSetting is true.
     */
    public TextView limit1Text;
    public TextView limit2Text;
    public TextView limit3Text;
    public TextView limit4Text;
    /**
     * Visible only in settings mode, where onCreate switches it on.
     */
    public ImageView bradgeImage;
    /**
     * Read once in onCreate and never changed, so onCreate, onResume and onClick always agree on
     * which screen this instance shows.
     */
    public boolean sysSetting;

    /**
     * Only assigned in guide mode. Only limit2List and limit4List get a layout manager and
     * adapter; the other rows are hidden there.
     */
    public RecyclerView limit1List;
    public RecyclerView limit2List;
    public RecyclerView limit3List;
    public RecyclerView limit4List;
    public RecyclerView limit5List;
    public RecyclerView limit6List;

    /**
     * adapter4 feeds the power pictures to limit4List and adapter2 feeds the open pictures to
     * limit2List; the digits follow the list, not the item kind.
     */
    public LimitAdapter adapter4;
    public LimitAdapter adapter2;

    public static final List<ImageItem> powerItems = new ArrayList<ImageItem>();
    public static final List<ImageItem> openItems= new ArrayList<ImageItem>();

    /**
     * Each array holds a single picture, so each expanded list shows one image.
     */
    public static final ImageItem[] powerItemArray = new ImageItem[] {
            new ImageItem(R.mipmap.power1),
    };

    public static final ImageItem[] openItemArray = new ImageItem[] {
            new ImageItem(R.mipmap.open1),
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; callers in this file always put one, and a missing key falls back to guide mode.
        Bundle bundle = getIntent().getExtras();
        sysSetting = bundle.getBoolean("arg_is_sys_setting", false);
        ((TextView)findViewById(R.id.center_text_view)).setText(R.string.limit);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        bradgeImage = (ImageView)findViewById(R.id.tv_bradge);
        findViewById(R.id.tv_home).setOnClickListener(this);
        findViewById(R.id.layout_safe_limit1).setOnClickListener(this);
        findViewById(R.id.layout_safe_limit2).setOnClickListener(this);
        findViewById(R.id.layout_safe_limit3).setOnClickListener(this);
        findViewById(R.id.layout_safe_limit4).setOnClickListener(this);
        findViewById(R.id.layout_safe_limit5).setOnClickListener(this);
        findViewById(R.id.layout_safe_limit6).setOnClickListener(this);
        if (!sysSetting) {
            // The static lists are cleared and refilled on every creation in guide mode, so they
            // hold one copy of each array.
            powerItems.clear();
            openItems.clear();
            for (int i = 0; i < powerItemArray.length; i++) {
                powerItems.add(powerItemArray[i]);
            }
            for (int i = 0; i < openItemArray.length; i++) {
                openItems.add(openItemArray[i]);
            }
            findViewById(R.id.tv_next).setOnClickListener(this);
            // Guide mode keeps only rows 2 and 4 visible, so only those two rows can be tapped to
            // expand.
            findViewById(R.id.layout_safe_limit1).setVisibility(View.GONE);
            findViewById(R.id.layout_safe_limit3).setVisibility(View.GONE);
            findViewById(R.id.layout_safe_limit5).setVisibility(View.GONE);
            findViewById(R.id.layout_safe_limit6).setVisibility(View.GONE);

            limit1List = (RecyclerView)findViewById(R.id.safe_limit1_iamge);
            limit2List = (RecyclerView)findViewById(R.id.safe_limit2_iamge);
            limit3List = (RecyclerView)findViewById(R.id.safe_limit3_iamge);
            limit4List = (RecyclerView)findViewById(R.id.safe_limit4_iamge);
            limit5List = (RecyclerView)findViewById(R.id.safe_limit5_iamge);
            limit6List = (RecyclerView)findViewById(R.id.safe_limit6_iamge);

            ((ImageView)findViewById(R.id.safe_limit2_arrow)).setImageResource(R.mipmap.icon_arrow_down);
            ((ImageView)findViewById(R.id.safe_limit4_arrow)).setImageResource(R.mipmap.icon_arrow_down);
            ((ImageView)findViewById(R.id.safe_limit_icon2)).setImageResource(R.mipmap.img_security);
            ((ImageView)findViewById(R.id.safe_limit_icon4)).setImageResource(R.mipmap.img_security);

            // A one-column grid gives a plain vertical list.
            limit2List.setLayoutManager(new GridLayoutManager(this, 1));
            limit4List.setLayoutManager(new GridLayoutManager(this, 1));
            limit2List.setNestedScrollingEnabled(false);// 禁止滚动，显示全部
            limit4List.setNestedScrollingEnabled(false);// 禁止滚动，显示全部
            adapter4 = new LimitAdapter(new PowerItemBinder(this));
            adapter2 = new LimitAdapter(new OpenItemBinder(this));
            // Clearing before inserting at position 0 makes each adapter show exactly its array,
            // even if it already held items.
            adapter4.clearItems();
            adapter4.insertItems(0, powerItemArray);
            adapter2.clearItems();
            adapter2.insertItems(0, openItemArray);

            limit2List.setAdapter(adapter2);
            limit4List.setAdapter(adapter4);
        } else {
            // Settings mode hides rows 5, 6 and 7 and the next button, leaving the four permission
            // rows.
            findViewById(R.id.layout_safe_limit5).setVisibility(View.GONE);
            findViewById(R.id.layout_safe_limit6).setVisibility(View.GONE);
            findViewById(R.id.layout_safe_limit7).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.limit)).setText(R.string.sys_limit);
            limit1Text = (TextView)findViewById(R.id.tv_safe_limit1);
            limit2Text = (TextView)findViewById(R.id.tv_safe_limit2);
            limit3Text = (TextView)findViewById(R.id.tv_safe_limit3);
            limit4Text = (TextView)findViewById(R.id.tv_safe_limit4);
            bradgeImage.setVisibility(View.VISIBLE);
            String source = Utils.getResString(R.string.sys_limit_setting5);
            // The hint color starts just after the full-width colon. For "AB：CD", indexOf gives 2,
            // first is 3 and last is 5, so only "CD" turns gray. With no colon, indexOf gives -1,
            // first becomes 0 and the whole string turns gray.
            int first = source.indexOf("：") + 1;
            int last = source.length();
            int grayColor = getResources().getColor(R.color.textHint);
            SpannableStringBuilder style = new SpannableStringBuilder(source);
            style.setSpan(new ForegroundColorSpan(grayColor), first, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView)findViewById(R.id.tv_safe_limit5)).setText(style);
            findViewById(R.id.tv_next).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking on every resume lets the texts update after the user comes back from a system
        // settings page opened by onClick.
        if (sysSetting) {
            if (!PermitManager.hasUsageAccess(this)) {
                limit1Text.setText(R.string.sys_limit_setting1);
            } else {
                limit1Text.setText(R.string.sys_limit_setting1_open);
            }

            // The notification state is read through the tracker's current activity rather than
            // this instance.
            NotificationManagerCompat bridgeUtil= NotificationManagerCompat.from(ActivityTracker.instance.currentActivity);
            if (bridgeUtil.areNotificationsEnabled()) {
                limit2Text.setText(R.string.sys_limit_setting2_open);
            } else {
                limit2Text.setText(R.string.sys_limit_setting2);
            }

            // When runtime permissions apply, the overlay text follows the real grant state.
            // Otherwise a missing float-window permission is requested here, and the row reads as
            // opened either way.
            if (Utils.needsRuntimePermission()) {
                if (isPermissionGranted(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    limit3Text.setText(R.string.sys_limit_setting3_open);
                } else {
                    limit3Text.setText(R.string.sys_limit_setting3);
                }
            } else {
                if (!PermitManager.hasFloatWindowPermission(this)) {
                    PermitManager.requestFloatWindow(this);
                }
                limit3Text.setText(R.string.sys_limit_setting3_open); //默认开启
            }

            // Write settings follows the same split as the overlay row, but no request is made on
            // the non-runtime path.
            if (Utils.needsRuntimePermission()) {
                if (isPermissionGranted(Manifest.permission.WRITE_SETTINGS)) {
                    limit4Text.setText(R.string.sys_limit_setting4_open);
                } else {
                    limit4Text.setText(R.string.sys_limit_setting4);
                }
            } else {
                limit4Text.setText(R.string.sys_limit_setting4_open); //默认开启
            }
        }
    }

    /**
     * Anything not VISIBLE counts as collapsed, so an INVISIBLE list becomes VISIBLE and a visible
     * one becomes GONE, freeing its layout space.
     */
    public final void toggleVisibility(final RecyclerView listView) {
        int visibility = listView.getVisibility();
        if (visibility != View.VISIBLE) {
           listView.setVisibility(View.VISIBLE);
        } else {
           listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        ActivityTracker app = ActivityTracker.instance;
        switch (view.getId()) {
            // Starts a settings-mode instance on top; this guide instance stays on the back stack,
            // so back returns to it.
            case R.id.tv_next:
                Intent intent = new Intent(this, LimitActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("arg_is_sys_setting", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Finishes this screen and opens the main screen; the intent is built from the
            // tracker's application context.
            case R.id.tv_home:
                finish();
                Intent mainIntent = new Intent(app.appContext, MainActivity.class);
                startActivity(mainIntent);
                break;
            case R.id.left_image_view:
                finish();
                break;
            case R.id.layout_safe_limit1:
                // Usage access has no in-app request flow here, so the system usage-access
                // settings page is opened. If no activity handles that action, the failure is only
                // logged and the user sees nothing.
                if (sysSetting) { // 系统设置引导
                    if (!PermitManager.hasUsageAccess(this)) {
                        Intent usage = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        usage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(usage);
                        } catch (ActivityNotFoundException e) {
                            FileLogger.debug("pcm", "Start usage access settings activity fail!");
                        }
                    } else {
                        // Already granted, so the toast tells the user instead of opening
                        // settings.
                        AppUtils.showToast(getString(R.string.permission_granted), Toast.LENGTH_LONG);
                    }
                } else {
                    toggleVisibility(limit1List);
                }
                break;
            case R.id.layout_safe_limit2:
                if (sysSetting) {
                    // Notifications are sent to this app's details page in system settings,
                    // identified by a "package" URI built from the package name.
                    NotificationManagerCompat bridgeUtil = NotificationManagerCompat.from(app.currentActivity);
                    if (!bridgeUtil.areNotificationsEnabled()) {
                        Intent intent2 = new Intent();
                        intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", app.appContext.getPackageName(), null);
                        intent2.setData(uri);
                        startActivity(intent2);
                    } else {
                        AppUtils.showToast(getString(R.string.permission_granted), Toast.LENGTH_LONG);
                    }
                } else {
                    toggleVisibility(limit2List);
                }
                break;
            case R.id.layout_safe_limit3:
                if (sysSetting) { // 系统设置中使用权限申请流程
                    // Overlay and write settings go through the inherited requestPermission flow.
                    // The explanation string is formatted with the app's label, and the callback
                    // gets this activity so it can act on the result.
                    String appName = AppUtils.getAppLabel(this, app.appContext.getPackageName());
                    requestPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, String.format(getString(R.string.permission_explain_window_screen_projection), appName), new OverlayPermissionCallback(this));
                } else {
                    toggleVisibility(limit3List);
                }
                break;
            case R.id.layout_safe_limit4:
                if (sysSetting) { // 系统设置中使用权限申请流程
                    String settingAppName = AppUtils.getAppLabel(this, app.appContext.getPackageName());
                    // The callback is given the outer activity explicitly; LimitActivity.this and
                    // this are the same object here.
                    requestPermission(Manifest.permission.WRITE_SETTINGS, String.format(getString(R.string.permission_explain_write_setting_projection), settingAppName), new WriteSettingsCallback(LimitActivity.this));
                } else {
                    toggleVisibility(limit4List);
                }
                break;
            case R.id.layout_safe_limit5:
                // Row 5 reacts only in guide mode; in settings mode the tap is ignored.
                if (!sysSetting) {
                    toggleVisibility(limit5List);
                }
                break;
            case R.id.layout_safe_limit6:
                // Unlike row 5, row 6 toggles without checking the mode.
                toggleVisibility(limit6List);
                break;
            default:
                // Ids not handled here go to the superclass's click handling.
                super.onClick(view);
        }
    }
}
