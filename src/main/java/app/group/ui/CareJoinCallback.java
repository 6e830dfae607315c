/*
 * Handles the server reply to an invite-code join started by GroupJoinFragment. It releases the
 * fragment's pending request and then either announces a newly joined group on the event bus or
 * warns that the group is already present. When the group carries a cared-user id, it also
 * registers that care link, stores it in preferences and may report ungranted permission types.
 * For any non-empty group id it ends by sending result code 1 back through the fragment.
 */
package app.group.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivanix.kuaibao.R;

import app.event.BusEvent;
import app.event.EventBus;
import app.im.session.SessionManager;
import app.data.CareInfo;
import app.data.GroupInfo;
import app.data.PermissionItem;
import app.data.UserInfo;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import d.c.a.http.NoOpHttpObserver;
import app.permission.PermitManager;
import app.util.sys.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CareJoinCallback extends AuthFailedObserver {
    public final GroupJoinFragment fragment;

    public CareJoinCallback(GroupJoinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int error, Object data) {
        GroupInfo result = (GroupInfo) data;
        // Clears slot 0, where GroupJoinFragment keeps this observer's subscription, so the holder
        // drops it before the outcome is handled.
        fragment.loader.dispose2(0);
        // A null body is treated as a wrong code; a body with an empty id falls through with no
        // message and the fragment stays open.
        if (result == null) {
            AppUtils.showToast(R.string.tips_invite_code_incorrect);
        } else if (!TextUtils.isEmpty(result.id)) {
            // Only groups not yet known to SessionManager are announced with event 2010; an
            // already-joined group just shows its name in a toast.
            if (SessionManager.findSession(result.id) == null) {
                BusEvent event = new BusEvent(2010, result);
                EventBus.instance.dispatch(event);
            } else {
                String text = fragment.getResources().getString(R.string.tips_role_exist, result.name);
                AppUtils.showToast(text, Toast.LENGTH_SHORT);
            }

            if (!TextUtils.isEmpty(result.careUserId)) {
                List<String> pendingUids = SessionManager.pendingUids;
                // A cared user already in the pending list is skipped, so the 2020 event and the
                // stored care_id are not repeated for it.
                if (!pendingUids.contains(result.careUserId)) {
                    CareInfo careInfo = new CareInfo(UserInfo.currentUid, result.id);
                    careInfo.care_id = result.careUserId;
                    BusEvent event = new BusEvent(2020, careInfo);
                    EventBus.instance.dispatch(event);
                    AppUtils.putString(fragment.getContext(), "pref_app", "care_id", careInfo.care_id);
                    Context context = fragment.getContext();
                    String careId = careInfo.care_id;
                    // Permission reporting runs only when the pending list already holds at least
                    // one uid.
                    if (!pendingUids.isEmpty()) {
                        long now = System.currentTimeMillis();
                        // report the item types that are not granted for the cared user
                        ArrayList<PermissionItem> items = new ArrayList<>();
                        // Each type that is not granted is recorded with the same timestamp and
                        // added with state 0; e.g. if only type 31 is missing, the list holds one
                        // item.
                        if (!PermitManager.isType30Granted(context)) {
                            PermitManager.recordTypeState(careId, 30, now);
                            items.add(new PermissionItem(30, 0));
                        }
                        if (!PermitManager.isType31Granted(context)) {
                            PermitManager.recordTypeState(careId, 31, now);
                            items.add(new PermissionItem(31, 0));
                        }
                        if (!PermitManager.isType32Granted(context)) {
                            PermitManager.recordTypeState(careId, 32, now);
                            items.add(new PermissionItem(32, 0));
                        }
                        // Nothing is sent when all three types are granted, and the reply to the
                        // report is ignored.
                        if (!items.isEmpty()) {
                            ApiClient.applySchedulers(ApiClient.api.reportPermissions(items)).subscribe(new NoOpHttpObserver<>());
                        }
                    }
                }
            }

            fragment.dispatchResult(1, 0, null);
        }
    }
}
