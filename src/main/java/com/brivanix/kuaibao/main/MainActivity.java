/*
 * Runs the main screen: a tab bar whose taps swap fragments in one container, two unread badges,
 * and a sequence of permission prompts after start. Tab fragments are reused from the
 * FragmentManager by tag or created fresh, and switchTab hides the visible one and shows or adds
 * the target, keeping currentTab in step so it survives recreation through "page_index". Badge
 * counts are read from the chat database. Permission prompting is driven by the handler's message
 * 1, sent 30 s after a fresh start, and by results reported to onResult; permissionCheckDeferred
 * and redirectToMap carry state between those paths and onResume, which also runs a once-a-day
 * version check.
 */
package com.brivanix.kuaibao.main;

import app.notice.NoticeSync;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.ui.base.ResultListener;
import app.chat.db.DatabaseHelper;
import app.im.session.SessionManager;
import app.dialog.NoticeDialog;
import app.event.BusEvent;
import app.event.EventBus;
import app.ui.handler.MainMessageHandler;
import app.home.HomeFragment;
import d.c.a.http.ApiClient;
import app.map.ui.MapFragment;
import app.common.core.memo.MineFragment;
import app.chat.ui.ChatPagerFragment;
import app.permission.PermissionDialog;
import app.permission.PermissionSettingsFragment;
import app.permission.PermitManager;
import app.permission2.PermissionActivity2;
import app.util.sys.AppUtils;
import app.statusbar.StatusBarHelper;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.upgrade.UpgradeManager;
import app.upgrade.VersionResponseHandler;
import app.data.UserInfo;
import app.util.support.Constants;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends PermissionActivity2 implements ResultListener {
    /**
     * Fragment tags by tab index; the same index is used in tabFragments, tabViews and switchTab,
     * and the tags let onCreate find fragments the system restored.
     */
    public static final String[] pageTags = {"main:first", "main:map", "main:msg", "main:mine", "main:comt"};
    public final BaseFragment[] tabFragments = new BaseFragment[pageTags.length];
    public TextView[] tabViews;
    /**
     * Index into the tab arrays; restored from "page_index" and moved only by switchTab after its
     * transaction commits.
     */
    public int currentTab;
    /**
     * Makes the location-granted event in onResume fire at most once per activity instance.
     */
    public boolean hasResumed;
    /**
     * Set by result 503 and consumed by result 500 with 4004, which then switches to the map tab
     * instead of forwarding the result; while set, message 1 does not prompt.
     */
    public boolean redirectToMap;
    public TextView noticeIndicator, firstIndicator;

    /**
     * Set when message 1 arrives while the activity is not resumed or a map redirect is pending;
     * onResume and the 500/4004 result retry checkChildPermission, which clears it.
     */
    public boolean permissionCheckDeferred;
    /**
     * True only after a fresh start without saved state; showOtherPermissionDialog clears it, so
     * its settings prompt is offered once per such start.
     */
    public boolean needsPermissionCheck;
    public UpgradeManager dailyTaskManager;
    public IWXAPI wxApi;
    public Disposable disposable;
    public boolean flag;
    /**
     * Original text size in pixels of each badge, recorded the first time its count exceeds 99 so
     * setBadge can restore it.
     */
    private final Map<TextView, Float> badgeTextSizes = new HashMap<>();
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            // Message 1 runs the permission check only when resumed and no map redirect is
            // pending, otherwise it is left for onResume or a later result; message 2 shows the
            // child-offline notice.
            int i = message.what;
            if (i == 1) {
                if (isLifecycleResumed() && !redirectToMap) {
                    checkChildPermission();
                } else {
                    permissionCheckDeferred = true;
                }
            } else if (i == 2) {
                NoticeDialog dialog = new NoticeDialog(MainActivity.this);
                dialog.layoutRes = R.layout.dialog_note4;
                dialog.setTitleRes(R.string.child_offline);
                dialog.setContentRes(R.string.child_offline_prompt);
                dialog.show();
            }
            return true;
        }
    });

    public BroadcastReceiver wxRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    };

    public final void switchTab(int switchToIndex) {
        int currentIndex = this.currentTab;
        // Reselecting the visible tab or an index past the array end does nothing.
        if (currentIndex == switchToIndex || switchToIndex >= this.tabFragments.length) {
            return;
        }

        this.tabViews[currentIndex].setSelected(false);
        this.tabViews[switchToIndex].setSelected(true);
        try {
            FragmentManager manager = this.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The outgoing fragment is hidden rather than removed, so its state is kept; a target
            // not yet added is added with its tag so onCreate can find it after recreation.
            transaction.hide(this.tabFragments[this.currentTab]);
            if (this.tabFragments[switchToIndex].isAdded()) {
                transaction.show(this.tabFragments[switchToIndex]);
            } else {
                transaction.add(R.id.fragments, this.tabFragments[switchToIndex], pageTags[switchToIndex]);
            }
            transaction.commit();
            // getLayoutId is passed as the status bar color here, read before currentTab moves on
            // so the old tab's value is compared; 0 falls back to color_window and an equal value
            // leaves the bar alone. Example: from tab 0 to tab 2 with values 0 and 0, the bar is
            // untouched.
            int previousColor = this.tabFragments[this.currentTab].getLayoutId();
            int targetColor = this.tabFragments[switchToIndex].getLayoutId();
            if (previousColor != targetColor) {
                if (targetColor == 0) {
                    StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.color_window));
                } else {
                    StatusBarHelper.setColor(this, targetColor);
                }
            }
            // Reached only when the transaction and color update threw nothing.
            this.currentTab = switchToIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A count above 99 shows "99+" in smaller text. The original size is restored when the count
     * drops back to 99 or less.
     */
    public final void setBadge(TextView indicator, int count) {
        // Zero or negative counts hide the badge.
        if (count > 0) {
            indicator.setVisibility(View.VISIBLE);
            if (count > 99) {
                if (!badgeTextSizes.containsKey(indicator)) {
                    // Only the first overflow stores a size, so repeated counts above 99 never
                    // record the shrunken size as the original.
                    badgeTextSizes.put(indicator, indicator.getTextSize());
                }
                // This overload takes scaled pixels, while the restore below passes
                // COMPLEX_UNIT_PX because getTextSize returns pixels. Example: 150 shows "99+" at
                // 6 sp; a later 42 restores the stored size and shows "42".
                indicator.setTextSize(6);
                indicator.setText("99+");
            } else {
                Float size = badgeTextSizes.get(indicator);
                if (size != null) {
                    indicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
                indicator.setText(String.valueOf(count));
            }
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    public final void updateUnreadCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Sums the unread column over every session row; any failure leaves count at 0, which
            // hides the badge.
            cursor = db.rawQuery("SELECT SUM(unread) FROM session", null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            if (FileLogger.isEnabled()) {
                FileLogger.error("IMSessionDao", "getUnreadCount", e);
            }
        } finally {
            // Closed in finally so a failed read does not leak the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        setBadge(noticeIndicator, count);
    }

    public final void updateCourseBadge() {
        int count = 0;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            // The badge counts rows of course_report_unread; errors are swallowed and count as 0.
            Cursor cursor = db.query("course_report_unread", new String[]{"rid", "uid"}, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
        }
        // With no session uids the home badge is left as it was rather than updated.
        if (SessionManager.sessionUids.size() > 0) {
            setBadge(firstIndicator, count);
        }
    }

    public final void showOtherPermissionDialog() {
        String tag = "other_perm";
        // && binds tighter than ||, so accessibility is demanded only while pendingUids is
        // non-empty; any other missing permission alone opens the settings dialog.
        if (!PermitManager.areNotificationsEnabled(this) || !PermitManager.isBatteryOptimizationIgnored(this) ||
                !SessionManager.pendingUids.isEmpty() && !PermitManager.isAccessibilityEnabled(this) ||
                !PermitManager.hasLocationPermission(this) || !PermitManager.hasBackgroundLocation(this)) {
            new PermissionSettingsFragment().show(this.getSupportFragmentManager(), tag);
        }
        // Cleared even when nothing was shown, ending the prompt for this start.
        needsPermissionCheck = false;
    }

    public final void checkChildPermission() {
        UserInfo user = SessionManager.getUserInfo(UserInfo.currentUid);
        // A child account must hold usage access and the float window permission before the wider
        // settings dialog can appear.
        if (user.isChild()) {
            if (FileLogger.isEnabled()) {
                StringBuilder builder = new StringBuilder();
                for (String uid : SessionManager.pendingUids) {
                    builder.append(uid).append(";");
                }
                FileLogger.debug("MainActivity", new StringBuilder("showPermission taken list=").append(builder.toString()).toString());
            }
            String tag = "child_perm";
            if (!PermitManager.hasUsageAccess(this) || !PermitManager.hasFloatWindowPermission(this)) {
                FragmentManager manager = this.getSupportFragmentManager();
                // The tag lookup keeps a second PermissionDialog from stacking on one still
                // showing.
                if (manager.findFragmentByTag(tag) == null) {
                    new PermissionDialog().show(manager, tag);
                }
            } else if (this.needsPermissionCheck) {
                this.showOtherPermissionDialog();
            }
            // Cleared on both branches, since the check has now run.
            this.permissionCheckDeferred = false;
        } else {
            this.showOtherPermissionDialog();
            this.permissionCheckDeferred = false;
        }
    }

    @Override
    public void onResult(int requestId, int resultCode, Object data) {
        // Request ids route the outcome: 120 opens the mine tab, 503 arms the map redirect, 605
        // shows the child-offline notice, 500 with 4004 ends a location request, and 501 follows
        // with the settings prompt if still pending; other ids are ignored.
        if (requestId == 120) {
            this.findViewById(R.id.tab_mine);
            this.switchTab(3);
        } else if (requestId != 503) {
            if (requestId != 605) {
                if (requestId != 500) {
                    if (requestId == 501 && this.needsPermissionCheck) {
                        this.showOtherPermissionDialog();
                    }
                } else if (resultCode == 4004) {
                    // Without location permission neither the map switch nor the forwarding
                    // happens, but the deferred check still runs and the redirect is cleared.
                    if (PermitManager.hasLocationPermission(this)) {
                        if (this.redirectToMap) {
                            this.switchTab(1);
                        } else {
                            this.tabFragments[this.currentTab].dispatchResultToChild(requestId, resultCode, data);
                        }
                    }
                    if (this.permissionCheckDeferred) {
                        this.checkChildPermission();
                    }
                    this.redirectToMap = false;
                }
            } else {
                // Dropping a queued message 2 before sending a new one keeps rapid repeats from
                // queuing several notices.
                this.handler.removeMessages(2);
                this.handler.sendEmptyMessage(2);
            }
        } else {
            this.redirectToMap = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The current tab handles back first; otherwise the task goes to the background instead of
        // the activity finishing.
        if (this.tabFragments[this.currentTab].handleBackPress()) {
            return;
        }
        this.moveTaskToBack(true);
    }

    @Override
    public void onClick(final View view) {
        // Ids map to the same indexes as tabViews and pageTags; any other view goes to the parent
        // class.
        int id = view.getId();
        if (id == R.id.tab_map) {
            this.switchTab(1);
        } else if (id == R.id.tab_message) {
            this.switchTab(2);
        } else if (id == R.id.tab_first) {
            this.switchTab(0);
        } else if (id == R.id.tab_mine) {
            this.switchTab(3);
        } else if (id == R.id.tab_community) {
            this.switchTab(4);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Read before any fragment work so the restored tab is the one shown.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("page_index", 0);
        }

        // Order must match pageTags; a missing view is skipped when listeners are attached.
        tabViews = new TextView[]{
                findViewById(R.id.tab_first),
                findViewById(R.id.tab_map),
                findViewById(R.id.tab_message),
                findViewById(R.id.tab_mine),
                findViewById(R.id.tab_community)
        };
        for (TextView view : tabViews) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        noticeIndicator = findViewById(R.id.notice_indicator);
        firstIndicator = findViewById(R.id.first_indicator);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // After recreation the FragmentManager already holds restored fragments under these tags;
        // reusing them avoids adding a duplicate on top of the old one.
        Fragment fragment = fragmentManager.findFragmentByTag(pageTags[1]);
        if (fragment instanceof MapFragment) {
            tabFragments[1] = (BaseFragment) fragment;
        } else {
            tabFragments[1] = new MapFragment();
        }

        fragment = fragmentManager.findFragmentByTag(pageTags[2]);
        if (fragment instanceof ChatPagerFragment) {
            tabFragments[2] = (BaseFragment) fragment;
        } else {
            tabFragments[2] = new ChatPagerFragment();
        }

        fragment = fragmentManager.findFragmentByTag(pageTags[0]);
        if (fragment instanceof HomeFragment) {
            tabFragments[0] = (BaseFragment) fragment;
        } else {
            tabFragments[0] = new HomeFragment();
        }

        fragment = fragmentManager.findFragmentByTag(pageTags[3]);
        if (fragment instanceof MineFragment) {
            tabFragments[3] = (BaseFragment) fragment;
        } else {
            tabFragments[3] = new MineFragment();
        }

        // Only the current tab is attached now; the others are added the first time switchTab
        // reaches them.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tabFragments[currentTab].isAdded()) {
            transaction.show(tabFragments[currentTab]);
        } else {
            transaction.add(R.id.fragments, tabFragments[currentTab], pageTags[currentTab]);
        }
        transaction.commit();
        tabViews[currentTab].setSelected(true);
        int color = tabFragments[currentTab].getLayoutId();
        // Unlike switchTab, a 0 value leaves the status bar as it is.
        if (color != 0) {
            StatusBarHelper.setColor(this, color);
        }

        // Both badges are filled before the screen is first shown.
        updateUnreadCount();
        updateCourseBadge();

        // An existing handler is disposed before the replacement is stored.
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
        this.disposable = new MainMessageHandler(this, true);
        this.dailyTaskManager = new UpgradeManager();
        wxApi = WXAPIFactory.createWXAPI(ActivityTracker.instance.appContext, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        registerReceiver(wxRegisterReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Only a fresh start schedules the permission check, 30000 ms (30 s) later; a recreated
        // activity skips it.
        if (savedInstanceState == null) {
            needsPermissionCheck = true;
            handler.sendEmptyMessageDelayed(1, 30000);
        }
        // 用户使用手册
        if (Constants.debugEnabled) {
            SharedPreferences preferences = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
            // The manual hint shows once; the stored flag suppresses it afterwards.
            if (!preferences.getBoolean("manaul_tips", false)) {
                AppUtils.showToast(R.string.tips_manual);
                AppUtils.putBoolean(this, "pref_app", "manaul_tips", true);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
        // Disposes any version request still held by the upgrade limiter.
        this.dailyTaskManager.limiter.disposeAll();
        unregisterReceiver(wxRegisterReceiver);
        // Removes the delayed message 1 so it cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // With no current user the screen gives way to SplashActivity.
        if (TextUtils.isEmpty(UserInfo.currentUid)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // An intent extra "page" of 1 opens the map tab.
        if (intent.getIntExtra("page", -1) == 1) {
            View viewById = this.findViewById(R.id.tab_map);
            this.switchTab(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UpgradeManager upgradeManager = this.dailyTaskManager;
        long currentTimeMillis = System.currentTimeMillis();
        // Check for a new version at most once a day
        if (upgradeManager.limiter.isFree(0)) {
            long lastCheckTime = upgradeManager.lastCheckTime;
            if (lastCheckTime == 0L || lastCheckTime + 86400000L <= currentTimeMillis) {
                DisposableHolder limiter = upgradeManager.limiter;
                Observable request = ApiClient.applySchedulers(ApiClient.api.getVersion());
                VersionResponseHandler responseHandler = new VersionResponseHandler(upgradeManager);
                request.subscribe(responseHandler);
                // The handler is parked in slot 0 so isFree(0) blocks a second request until the
                // slot frees; onDestroy disposes it.
                limiter.set(0, responseHandler);
            }
        }
        NoticeSync.syncIfNeeded();
        // Picks up a permission check that message 1 or a result deferred.
        if (this.permissionCheckDeferred) {
            this.checkChildPermission();
        }
        // Event 2060 is dispatched once, on the first resume that finds location permission
        // granted.
        if (!this.hasResumed && PermitManager.hasLocationPermission(this)) {
            this.hasResumed = true;
            BusEvent event = new BusEvent(2060, true);
            EventBus.instance.dispatch(event);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the visible tab.
        outState.putInt("page_index", this.currentTab);
    }
}
