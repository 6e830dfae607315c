/*
 * Dialog for filling in a person's memo: name, age and, for non-members, which parent role they
 * take, plus a switch that turns on lock mode for their device. The arguments supply a uid, and
 * that profile decides the type (3 for members, 0 otherwise), which hides or shows the role
 * section. Confirming sends the ChildInfo to the server with AddChildCallback in task slot 0, and
 * turning the switch on sends a lock configuration with LockModeSaveCallback in slot 1.
 * onViewCreated must run before any click, since it builds childInfo and every view the clicks
 * use.
 */
package app.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.user.RoleView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import d.c.a.http.ApiClient;
import app.im.session.SessionManager;
import app.data.ChildInfo;
import app.data.DeviceInfo;
import app.data.LockConfig;
import app.data.UserInfo;
import app.ui.base.BaseDialogFragment;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;
import io.reactivex.Observable;

public class AddMemoFragment extends BaseDialogFragment implements View.OnClickListener {

    public ChildInfo childInfo;
    public RoleView fatherRole;
    public RoleView motherRole;
    public EditText nameEdit;
    public EditText ageEdit;
    public TextView nameTitle;
    public TextView ageTitle;
    public String uid;
    /**
     * Holds the requests in flight by slot, 0 for the dossier update and 1 for the lock config;
     * each callback clears its own slot when it finishes.
     */
    public DisposableHolder taskQueue = new DisposableHolder(3);
    public LinearLayout parentRoleLayout;
    public UserInfo profile;
    public Switch modeSwitch;
    /**
     * Set once the lock request is sent, so a second click on the switch cannot send another one;
     * nothing in this class resets it.
     */
    public boolean lockStarted = false;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.role_father) {
            fatherRole.setSelStatus(true);
            motherRole.setSelStatus(false);
            // Type 1 marks the father role and 2 the mother role, overwriting the 0 set in
            // onViewCreated.
            childInfo.type = 1;
        } else if (id == R.id.role_mother) {
            motherRole.setSelStatus(true);
            fatherRole.setSelStatus(false);
            childInfo.type = 2;
        } else if (id == R.id.sure_btn) {
            String name = nameEdit.getText().toString();
            childInfo.nick = name;
            // A blank or non-numeric age is ignored, and age keeps whatever value ChildInfo
            // already held.
            try {
                childInfo.age = Integer.parseInt(ageEdit.getText().toString());
            } catch (Exception ignored) {
            }
            DisposableHolder disposableHolder = taskQueue;
            Observable call = ApiClient.applySchedulers(ApiClient.api.updateDossier(childInfo));
            AddChildCallback callback = new AddChildCallback(this);
            call.subscribe(callback);
            disposableHolder.set(0, callback);
            modeSwitch.isChecked();
        } else if (id == R.id.sel_mode_action) {
            // Only the first click that finds the switch on sends a config; a click that turns it
            // off, or any later click, only shows the end-lock warning.
            if (modeSwitch.isChecked() && !lockStarted) {
                lockStarted = true;
                if (profile != null) {
                    DeviceInfo deviceInfo = ChatHelper.getDevice(profile);
                    LockConfig config = new LockConfig();
                    config.cfgType = 0;
                    config.from = UserInfo.currentUid;
                    config.to = profile.uid;
                    config.deviceName = deviceInfo.name;
                    // Whole hours from UTC, truncated by integer division, so a +05:30 zone gives
                    // 5; getRawOffset leaves out daylight saving.
                    config.timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
                    List<String> periods = new ArrayList<>();
                    periods.add("0-09:00-18:00");
                    config.periods = periods;
                    // A PIN already stored for this device, written by DeviceLockSyncCallback or
                    // by an earlier LockModeSaveCallback, is reused.
                    String pin = AppUtils.getPrefString(getContext(), "pref_app", "lock_pin_parent_" + deviceInfo.id, "");
                    if (TextUtils.isEmpty(pin)) {
                        // nextInt(10000) gives 0 to 9999, and shorter values are left-padded to
                        // four digits, so 42 becomes "0042" after two passes of the loop.
                        pin = "" + new SecureRandom().nextInt(10000);
                        int len = pin.length();
                        if (len < 4) {
                            for (int i = 1; i <= (4 - len); i++) {
                                pin = "0" + pin;
                            }
                        }
                    }
                    config.lockPassword = pin;
                    DisposableHolder disposableHolder = taskQueue;
                    Observable call = ApiClient.applySchedulers(ApiClient.api.saveLockConfig(config));
                    LockModeSaveCallback callback = new LockModeSaveCallback(this, deviceInfo, config);
                    call.subscribe(callback);
                    disposableHolder.set(1, callback);
                }
                // The switch is disabled even when profile is null and nothing was sent.
                modeSwitch.setEnabled(false);
            } else {
                AppUtils.showToast(R.string.warn_for_end_lock_mode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_memo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String uid = bundle.getString("uid");
            this.uid = uid;
            childInfo = new ChildInfo();
            childInfo.childId = uid;
            profile = SessionManager.getUserInfo(uid);
            // Members get type 3, which the view setup below uses to hide the parent-role section
            // and its divider.
            childInfo.type = profile.isMember() ? 3 : 0;
        }

        nameTitle = view.findViewById(R.id.name_edit_title);
        ageTitle = view.findViewById(R.id.age_edit_title);
        parentRoleLayout = view.findViewById(R.id.parent_role_edit);
        if (childInfo.type == 3) {
            nameTitle.setText(R.string.older_role_title);
            ageTitle.setText(R.string.older_age_title);
            parentRoleLayout.setVisibility(View.GONE);
            view.findViewById(R.id.divider_age_role).setVisibility(View.GONE);
        } else {
            nameTitle.setText(R.string.child_name_title);
            ageTitle.setText(R.string.child_age_title);
            parentRoleLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider_age_role).setVisibility(View.VISIBLE);
        }
        ageEdit = view.findViewById(R.id.age_edit_text);
        nameEdit = view.findViewById(R.id.name_edit_text);

        motherRole = view.findViewById(R.id.role_mother);
        motherRole.setAvatar(R.mipmap.role_mother);
        fatherRole = view.findViewById(R.id.role_father);
        fatherRole.setAvatar(R.mipmap.role_father);
        fatherRole.setName(R.string.role_father);
        motherRole.setName(R.string.role_mother);
        motherRole.setOnClickListener(this);
        fatherRole.setOnClickListener(this);

        View surBtn = view.findViewById(R.id.sure_btn);
        surBtn.setOnClickListener(this);
        modeSwitch = view.findViewById(R.id.sel_mode_action);
        modeSwitch.setOnClickListener(this);
    }
}
