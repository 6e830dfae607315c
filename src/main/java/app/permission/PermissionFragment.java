/*
 * Walks a list of permission groups one at a time, asking the user for each group that is not yet
 * fully granted and counting the groups that end up fully granted. show attaches the fragment with
 * the groups in its arguments, and onActivityCreated reads them and calls requestNextGroup, which
 * skips granted groups and hands the next one to requestGroup. The answer comes back through
 * onRequestPermissionsResult, or through a settings screen whose return is seen in onResume when a
 * denial can no longer be asked again; both advance groupIndex and call requestNextGroup again.
 * When no groups remain, the outcome goes to dispatchResult and the fragment removes itself.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.dialog.NoticeDialog;
import app.support.FileLogger;
import app.ui.base.BaseFragment;
import util.text.IntentUtils;

import com.brivanix.kuaibao.R;

import java.io.Serializable;
import java.util.List;

public class PermissionFragment extends BaseFragment {
    /**
     * Groups in request order, read from the arguments in onActivityCreated; when this is null or
     * empty, the fragment removes itself at once.
     */
    public List<PermissionGroup> groups;
    /**
     * Caller's tag, passed unchanged to dispatchResult with the final outcome.
     */
    public int what;
    /**
     * Guards dismiss: show sets it false after attaching, and dismiss sets it true once it has
     * queued the removal, so later dismiss calls do nothing.
     */
    public boolean added;

    /**
     * Group whose answer is awaited; only the direct request branch of requestGroup sets it, and
     * it is read when the prompt result or the settings screen returns.
     */
    public PermissionGroup currentGroup;
    /**
     * True while a settings screen started by showPermissionSettings is open, so the next onResume
     * re-checks the group and advances; requestNextGroup clears it.
     */
    public boolean waitingForSettings;
    /**
     * Position in groups of the group being handled; each answer moves it forward by one.
     */
    public int groupIndex;
    /**
     * Number of groups found fully granted, whether before asking, after the system prompt or
     * after the settings screen; it is compared with groups.size() at the end.
     */
    public int grantedCount;

    /**
     * Attaches the fragment under the tag "perm" with an immediate commit, so failures surface and
     * are logged here. The List itself is put into the Bundle as Serializable, so the caller's
     * implementation must be serializable.
     */
    public static void show(FragmentManager manager, List<PermissionGroup> groups, int what) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) groups);
        bundle.putInt("what", what);
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(bundle);
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, "perm");
            transaction.commitNowAllowingStateLoss();
            fragment.added = false;
        } catch (Exception e) {
            FileLogger.debugWithThrowable("PermissionFragment", "showNow", e);
        }
    }

    /**
     * Unpacks the arguments and starts from the first group with a zero count. A failed read
     * leaves groups null, and null or empty groups remove the fragment without any call to
     * dispatchResult.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                groups = (List<PermissionGroup>) bundle.getSerializable("data");
            } catch (Exception e) {
                FileLogger.debugWithThrowable("PermissionFragment", "onActivityCreated", e);
            }
            what = bundle.getInt("what");
        }
        if (groups == null || groups.size() == 0) {
            dismiss();
        } else {
            groupIndex = 0;
            grantedCount = 0;
            requestNextGroup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1000 is the request code used by requestGroup; other codes go to the base class.
        if (requestCode == 1000) {
            // An empty permissions array, as delivered when the request is interrupted, leaves the
            // group uncounted and just moves on.
            if (currentGroup != null && permissions.length > 0) {
                // i stops at the first denied permission, and the group is counted only if i
                // reaches the end. Example: results granted, denied give i = 1 and no count.
                int i = 0;
                for (; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    // A denial with no rationale to show means the prompt will not come back, so
                    // the user is sent to settings; the early return skips the advance, which
                    // onResume performs when the user comes back.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        showPermissionSettings();
                        return;
                    }
                    // Denied but still askable: the group is left uncounted and the loop ends.
                    break;
                }
                // every permission of the group was granted
                if (i == grantResults.length) {
                    ++grantedCount;
                }
            }
            // Granted or not, the flow moves to the next group; a denied group is not asked again.
            ++groupIndex;
            requestNextGroup();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a return from showPermissionSettings matters here; clearing the flag first keeps
        // later resumes from advancing again.
        if (waitingForSettings) {
            waitingForSettings = false;
            if (currentGroup != null) {
                Activity activity = getActivity();
                // The group counts only if every permission is now granted. With two permissions
                // and one enabled in settings, count is 1 and grantedCount is unchanged.
                int count = 0;
                for (String permission : currentGroup.permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                        ++count;
                    }
                }
                if (count == currentGroup.permissions.length) {
                    ++grantedCount;
                }
            }
            ++groupIndex;
            requestNextGroup();
        }
    }

    /**
     * Removes the fragment through its parent manager with a deferred commit that tolerates saved
     * state. On an exception the flag stays false, so a later call can try again.
     */
    public void dismiss() {
        if (!added) {
            try {
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commitAllowingStateLoss();
                added = true;
            } catch (Exception e) {
                FileLogger.debugWithThrowable("PermissionFragment", "dismiss", e);
            }
        }
    }

    /**
     * Picks how to ask. A nonzero customLayout shows that layout in a NoticeDialog. Otherwise a
     * nonzero messageRes shows the dialog_note3 note with titleRes, messageRes and comm_auth as
     * the OK text. Otherwise the system prompt is raised directly with request code 1000. The
     * dialog branches give this fragment and the group to DialogClickListener and leave
     * currentGroup unchanged.
     */
    public void requestGroup(Activity activity, PermissionGroup group) {
        int customLayout = group.customLayout;
        if (customLayout != 0) {
            NoticeDialog dialog = new NoticeDialog(activity);
            dialog.layoutRes = customLayout;
            dialog.backgroundColor = 0xb3000000;
            dialog.listener = new DialogClickListener(this, group);
            dialog.show();
        } else if (group.messageRes != 0) {
            NoticeDialog dialog = new NoticeDialog(activity);
            dialog.layoutRes = R.layout.dialog_note3;
            dialog.setTitleRes(group.titleRes);
            dialog.setContentRes(group.messageRes);
            dialog.okTextRes = R.string.comm_auth;
            dialog.listener = new DialogClickListener(this, group);
            dialog.show();
        } else {
            // Set before the request so onRequestPermissionsResult and onResume know which group
            // answered.
            currentGroup = group;
            requestPermissions(group.permissions, 1000);
        }
    }

    /**
     * Opens a settings screen where the user can grant the current group and sets
     * waitingForSettings so that onResume picks up the result. If no screen can be started, the
     * group is skipped uncounted.
     */
    private void showPermissionSettings() {
        Context context = getContext();
        // The chosen settings intent is built once and kept in c.q.a.permissionSettingsIntent, so
        // later calls skip the manufacturer probing.
        if (c.q.a.permissionSettingsIntent == null) {
            // Vendor permission screens are tried in order; the app details screen is the fallback.
            Intent intent = null;
            // Reused within a case: setClassName swaps only the component, so the action and
            // extras from the first try carry over to each later try, and break keeps the first
            // accepted one.
            Intent candidate;
            // Build.MANUFACTURER is lower-cased before matching, so the case labels must stay
            // lower case; unknown makers fall through to c.q.a.appDetailsSettingsIntent.
            switch (Build.MANUFACTURER.toLowerCase()) {
                case "smartisan":
                    // Single candidate; if it is not accepted, intent stays null and the app
                    // details fallback below is used.
                    candidate = IntentUtils.putPackageAndComponent(context, new Intent(), "packageName",
                            "com.smartisanos.security", "com.smartisanos.security.MainActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "huawei":
                    candidate = IntentUtils.putPackageAndComponent(context, new Intent(), "packageName",
                            "com.huawei.systemmanager", "com.huawei.permissionmanager.ui.SingleAppActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.android.packageinstaller",
                            "com.android.packageinstaller.permission.ui.ManagePermissionsActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.huawei.systemmanager",
                            "com.huawei.permissionmanager.ui.MainActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "xiaomi":
                    // The first try uses only the action and extra; later tries add an explicit
                    // component to the same intent.
                    candidate = new Intent("miui.intent.action.APP_PERM_EDITOR")
                            .putExtra("extra_pkgname", context.getPackageName());
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "lg":
                    candidate = IntentUtils.putPackageAndComponent(context, new Intent(), "packageName",
                            "com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "letv":
                    candidate = IntentUtils.putPackageAndComponent(context, new Intent(), "packageName",
                            "com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "oppo":
                    candidate = IntentUtils.putPackageAndComponent(context, new Intent(), "packageName",
                            "com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.color.safecenter",
                            "com.color.safecenter.permission.PermissionManagerActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.coloros.securitypermission",
                            "com.coloros.securitypermission.permission.PermissionGroupsActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.coloros.securitypermission",
                            "com.coloros.securitypermission.permission.PermissionManagerActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.oppo.safe",
                            "com.oppo.safe.permission.PermissionAppListActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "sony":
                    candidate = IntentUtils.putPackageAndComponent(context, new Intent(), "packageName",
                            "com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                case "vivo": {
                    String packageName = context.getPackageName();
                    // The package name goes under both key spellings.
                    candidate = new Intent().putExtra("packageName", packageName)
                            .putExtra("packagename", packageName);
                    candidate.setClassName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.iqoo.secure",
                            "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                        break;
                    }
                    candidate.setClassName("com.iqoo.secure",
                            "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                }
                case "meizu":
                    // One intent carries the action, the extra and the component together.
                    candidate = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                    candidate.putExtra("packageName", context.getPackageName());
                    candidate.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
                    if (c.q.a.hasActivityFor(context, candidate)) {
                        intent = candidate;
                    }
                    break;
                default:
                    break;
            }
            if (intent == null) {
                intent = c.q.a.appDetailsSettingsIntent(context);
            }
            // setFlags replaces any flags already on the chosen intent with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.q.a.permissionSettingsIntent = intent;
        }
        Intent settings = c.q.a.permissionSettingsIntent;
        // A copy is started so the cached intent in c.q.a.permissionSettingsIntent is never handed
        // out itself.
        Intent tmpIntent = new Intent(settings);
        try {
            startActivity(tmpIntent);
            // Set only after the start succeeds, so a failed start never leaves onResume waiting.
            waitingForSettings = true;
        } catch (Exception e) {
            if (FileLogger.isEnabled()) {
                FileLogger.error("PermissionFragment", "showPermissionSettings", e);
            }
            // If the cached intent already is the app details screen, nothing is left to try, so
            // this group stays uncounted and the flow moves on.
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
                ++groupIndex;
                requestNextGroup();
                return;
            }
            // Otherwise the fallback from c.q.a.appDetailsSettingsIntent replaces the cached intent,
            // so later calls go straight to it.
            settings = c.q.a.appDetailsSettingsIntent(context);
            c.q.a.permissionSettingsIntent = settings;
            try {
                startActivity(settings);
                waitingForSettings = true;
            } catch (Exception e2) {
                if (FileLogger.isEnabled()) {
                    FileLogger.error("PermissionFragment", "system settings", e2);
                }
                // Both screens failed to start, so the group is skipped uncounted.
                ++groupIndex;
                requestNextGroup();
            }
        }
    }

    /**
     * Resumes the scan at groupIndex. Groups whose permissions are all granted are counted and
     * passed over. The first group with any missing permission is requested, and the method
     * returns, to be called again when that group is answered. Example: with three groups, where
     * the first is already granted, the second is granted at the prompt and the third is denied,
     * grantedCount is 2 and the result is false. groups must be non-null.
     */
    public void requestNextGroup() {
        // Cleared so a pending settings return cannot advance groupIndex a second time.
        waitingForSettings = false;
        Activity activity = getActivity();
        for (int i = groupIndex; i < groups.size(); ++i) {
            PermissionGroup group = groups.get(i);
            for (String permission : group.permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    groupIndex = i;
                    requestGroup(activity, group);
                    return;
                }
            }
            ++grantedCount;
        }
        // Reports with code 500 and the caller's what whether every group ended up granted, then
        // removes the fragment.
        dispatchResult(500, what, grantedCount == groups.size());
        dismiss();
    }
}
