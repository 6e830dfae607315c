/*
 * Edits the lock state and lock schedule of one remote device, named by the id and name passed to
 * openLockSetting. onCreate builds a LockSession from those extras and binds the views, then
 * either shows the cached schedule config or asks the server for it. Flipping the lock switch
 * sends a control command at once. Schedule edits only mark changed, and they are saved or deleted
 * on the server when back is pressed. Time rows are edited in LockTimeSettingActivity and come
 * back through onActivityResult, while server calls and the control event handler are kept in
 * requests and disposed in onDestroy.
 */
package com.brivanix.kuaibao.control.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.data.LockConfig;
import app.data.UserInfo;
import app.dialog.NoticeDialog;
import d.c.a.http.ApiClient;
import app.lock.schedule.LockSchedule;
import app.lock.settings.ClearLockCallback;
import app.lock.settings.ControlEventHandler;
import app.lock.settings.DeleteLockCallback;
import app.lock.settings.LockDurationAdapter;
import app.lock.settings.LockSession;
import app.lock.settings.LockTimeLauncher;
import app.lock.settings.SaveConfigCallback;
import app.recycler.BaseListAdapter;
import app.util.sys.AppUtils;
import app.client.core.calendar.picker.BirthdayPicker;
import app.client.core.calendar.picker.listener.DatePickerListener;
import app.client.core.calendar.picker.options.DatePickerOptions;
import app.client.core.calendar.picker.value.DatePickerMode;
import app.client.core.calendar.picker.value.DateTimeValue;
import core.chat.ChatHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class LockSettingActivity extends BaseActivity implements DatePickerListener {

    public Switch lockSwitch;
    public Switch modeSwitch;
    public EditText pinInput;
    public TextView durationText;
    public RecyclerView timeList;
    public LockDurationAdapter timeAdapter;
    public RelativeLayout everyDayLayout;
    public RelativeLayout customDayLayout;
    /**
     * Holds the device's lock flag, pin, auto-unlock time and schedule; the views read and write
     * it directly.
     */
    public LockSession lockClient;
    public ImageView everyDayIndicator;
    public ImageView customDayIndicator;
    /**
     * Slot 0 holds the control event handler, 1 the save call, 2 the delete call and 3 the config
     * fetch.
     */
    public final DisposableHolder requests = new DisposableHolder(4);
    public BirthdayPicker timePicker;
    /**
     * Set only by schedule edits (the mode switch, the day choice, a returned time row); lock
     * toggles and duration picks leave it alone. Pressing back while it is false just finishes.
     */
    public boolean changed = false;

    /**
     * Both extras are read back in onCreate to build the LockSession.
     */
    public static void openLockSetting(Activity ctx, String deviceId, String deviceName) {
        Intent intent = new Intent(ctx, LockSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_lock_client_id", deviceId);
        intent.putExtra("name", deviceName);
        ctx.startActivity(intent);
    }

    public final String generatePin() {
        // nextInt(10000) yields 0 to 9999, so short results are zero-padded to four digits: 42
        // gives "42", l is 2, the loop runs twice and the result is "0042".
        String pin = new SecureRandom().nextInt(10000) + "";
        int l = pin.length();
        if (l < 4) {
            for (int i = 1; i <= 4 - l; i++) {
                pin = "0" + pin;
            }
        }
        return pin;
    }

    public final void setLockMode(int cfgType) {
        // The choice is written to the schedule config before the redraw: 0 shows the every-day
        // indicator and any other value shows the custom-day one. The time list is then reloaded
        // from getSchedules().
        lockClient.schedule.config.cfgType = cfgType;
        if (cfgType == 0) {
            everyDayIndicator.setVisibility(View.VISIBLE);
            customDayIndicator.setVisibility(View.GONE);
        } else {
            everyDayIndicator.setVisibility(View.GONE);
            customDayIndicator.setVisibility(View.VISIBLE);
        }
        BaseListAdapter adapter = timeAdapter;
        List<LockSchedule.TimeRange> data = lockClient.schedule.getSchedules();
        adapter.clear();
        adapter.insertAll(0, data);
    }

    public final void refreshUi() {
        updateDurationVisibility();
        // pinInput starts disabled in onCreate and is enabled here only when the device is
        // unlocked or has no pin; nothing here disables it again.
        if (!lockClient.locked || TextUtils.isEmpty(lockClient.pin)) {
            pinInput.setEnabled(true);
        }
        pinInput.setText(lockClient.pin);
        setLockMode(lockClient.schedule.config.cfgType);
        BaseListAdapter adapter = timeAdapter;
        List<LockSchedule.TimeRange> data = lockClient.schedule.getSchedules();
        adapter.clear();
        adapter.insertAll(0, data);
    }

    public final void updateDurationVisibility() {
        // Mode 1 shows the day choice, both titles and the time list, and checks the mode switch;
        // any other mode hides them all and unchecks it.
        if (lockClient.schedule.config.mode == 1) {
            findViewById(R.id.self_control_duration_title).setVisibility(View.VISIBLE);
            findViewById(R.id.every_day_sel_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_day_sel_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.set_duration_title).setVisibility(View.VISIBLE);
            timeList.setVisibility(View.VISIBLE);
            modeSwitch.setChecked(true);
        } else {
            findViewById(R.id.self_control_duration_title).setVisibility(View.GONE);
            findViewById(R.id.every_day_sel_layout).setVisibility(View.GONE);
            findViewById(R.id.custom_day_sel_layout).setVisibility(View.GONE);
            findViewById(R.id.set_duration_title).setVisibility(View.GONE);
            timeList.setVisibility(View.GONE);
            modeSwitch.setChecked(false);
        }
    }

    @Override
    public void onDateSelected(BirthdayPicker timePicker, long millis) {
        // The picked time is shown and kept in the session; it reaches preferences only when a
        // lock is confirmed in the dialog.
        durationText.setText(AppUtils.formatDateTime(millis, false));
        lockClient.autoUnlockTime = millis;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data means no time row came back, so changed stays as it is. requestCode serves as
        // the adapter position of the row to replace, and the range is also stored through
        // ChatHelper.saveDurationItem.
        if (data == null) {
            return;
        }
        changed = true;
        LockSchedule.TimeRange range = (LockSchedule.TimeRange) data.getSerializableExtra("key_set_time_data");
        ChatHelper.saveDurationItem(range);
        timeAdapter.set(requestCode, range);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.lock_action) {
            LockSession client = lockClient;
            // Unlocking clears the session pin and sends control 1 with no confirmation. Locking
            // goes through a dialog that shows the pin and the duration text.
            if (client.locked) {
                client.locked = false;
                client.pin = "";
                lockClient.sendControl(1);
            } else {
                String pin = pinInput.getText().toString();
                // A pin that is not empty but isn't four characters shows a toast and is still
                // replaced. For example, "123" gives the warning and then a fresh random pin in
                // pinInput, while an empty field just gets a random pin.
                if (!TextUtils.isEmpty(pin)) {
                    if (pin.length() != 4) {
                        AppUtils.showLongToast(R.string.pwd_length_not_correct);
                    }
                }
                if (TextUtils.isEmpty(pin) || pin.length() != 4) {
                    pin = generatePin();
                    pinInput.setText(pin);
                }
                NoticeDialog dialog = new NoticeDialog(this);
                dialog.layoutRes = R.layout.dialog_note2;
                dialog.contentText = getString(R.string.lock_tips, pin, durationText.getText());
                dialog.listener = new NoticeDialog.NoticeListener() {
                    @Override
                    public void onButtonClick(int which) {
                        // -1 applies the lock: the pin is read again from pinInput, control 0 is
                        // sent, and the auto-unlock time is saved under "auto_unlock_time" plus
                        // the session's localKey. Any other button turns the switch back off and
                        // clears the pin.
                        if (which == -1) {
                            LockSession client = lockClient;
                            client.setPin(pinInput.getText().toString());
                            client.sendControl(0);
                            AppUtils.putLong(client.context, "pref_app", "auto_unlock_time" + client.localKey,
                                    client.autoUnlockTime);
                        } else {
                            lockSwitch.setChecked(false);
                            pinInput.setText("");
                        }
                    }
                };
                dialog.show();
            }
        } else if(id == R.id.lock_duration_setting) {
            // The duration can only be picked while the device is unlocked.
            if(!lockClient.locked) {
                timePicker.show(getSupportFragmentManager(), "all");
            }
        } else if(id == R.id.sel_mode_action) {
            changed = true;
            // A Switch toggles before its click listener runs, so the new state maps to the mode:
            // checked gives 1, unchecked gives 0.
            lockClient.schedule.config.mode = modeSwitch.isChecked() ? 1 : 0;
            updateDurationVisibility();
        } else if(id == R.id.every_day_sel_layout) {
            setLockMode(0);
            changed = true;
        } else if(id == R.id.custom_day_sel_layout) {
            setLockMode(1);
            changed = true;
        } else if(id == R.id.back) {
            if(changed) {
                // With schedule mode on, the whole schedule is sent as a new LockConfig; with it
                // off, the device's config is deleted on the server. Either way the callback
                // receives this activity, and nothing here calls finish.
                if(modeSwitch.isChecked()) {
                    LockConfig config = new LockConfig();
                    LockSchedule schedule = lockClient.schedule;
                    config.cfgType = schedule.config.cfgType;
                    config.from = UserInfo.currentUid;
                    config.to = lockClient.peerId;
                    config.deviceName = lockClient.deviceName;
                    ArrayList<String> periodList = new ArrayList<String>();
                    for (LockSchedule.TimeRange period : schedule.getSchedules()) {
                        // Each period is the day and the range text joined by a hyphen, in
                        // getSchedules() order.
                        periodList.add(period.day + "-" + period.timeRange);
                    }
                    config.periods = periodList;
                    // Raw offset in whole hours, without daylight saving. Integer division drops
                    // any fraction, so a +5:30 zone (19,800,000 ms) gives 5.
                    config.timeZone = TimeZone.getDefault().getRawOffset() / 3600000;
                    String pin = pinInput.getText().toString();
                    // Unlike the lock toggle, a pin of the wrong length stops the save here and
                    // only shows the toast. An empty pin is replaced by a random one, which
                    // becomes both the config password and the session pin.
                    if (!TextUtils.isEmpty(pin) && pin.length() != 4) {
                        AppUtils.showLongToast(R.string.pwd_length_not_correct);
                    } else {
                        if (TextUtils.isEmpty(pin) || pin.length() != 4) {
                            pin = generatePin();
                            pinInput.setText(pin);
                        }
                        config.lockPassword = pin;
                        lockClient.setPin(pin);
                        SaveConfigCallback callback = new SaveConfigCallback(this);
                        ApiClient.applySchedulers(ApiClient.api.saveLockConfig(config)).subscribe(callback);
                        requests.set(1, callback);
                    }
                } else {
                    DeleteLockCallback callback = new DeleteLockCallback(this);
                    ApiClient.applySchedulers(ApiClient.api.deleteLockConfig(lockClient.peerId)).subscribe(callback);
                    requests.set(2, callback);
                }
            } else finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        Intent intent = getIntent();
        if (intent != null) {
            lockClient = new LockSession(this, intent.getStringExtra("extra_lock_client_id"), intent.getStringExtra("name"));
        }
        timeAdapter = new LockDurationAdapter(new LockTimeLauncher(this), this);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.lock_screen);
        lockSwitch = (Switch) findViewById(R.id.lock_action);
        lockSwitch.setChecked(lockClient.locked);
        lockSwitch.setOnClickListener(this);
        modeSwitch = (Switch) findViewById(R.id.sel_mode_action);
        modeSwitch.setOnClickListener(this);
        pinInput = (EditText) findViewById(R.id.lock_pin_setting);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Starts disabled; refreshUi enables it when the lock state allows.
        pinInput.setEnabled(false);
        durationText = (TextView) findViewById(R.id.lock_duration_setting);
        durationText.setOnClickListener(this);
        durationText.setText(AppUtils.formatDateTime(lockClient.autoUnlockTime, false));
        timeList = (RecyclerView) findViewById(R.id.set_time_list);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        timeList.setLayoutManager(manager);
        timeList.setAdapter(timeAdapter);

        everyDayLayout = (RelativeLayout) findViewById(R.id.every_day_sel_layout);
        everyDayLayout.setOnClickListener(this);
        everyDayIndicator = (ImageView) findViewById(R.id.every_day_sel_indicator);
        customDayLayout = (RelativeLayout) findViewById(R.id.custom_day_sel_layout);
        customDayIndicator = (ImageView) findViewById(R.id.custom_day_sel_indicator);
        customDayLayout.setOnClickListener(this);
        // A cached config is shown at once. Otherwise the config is fetched for peerId and handled
        // by ClearLockCallback, which is kept in slot 3 so it is disposed with the activity.
        if (lockClient.schedule.config != null) {
            refreshUi();
        } else {
            ClearLockCallback callback = new ClearLockCallback(this);
            ApiClient.applySchedulers(ApiClient.api.getLockConfig(lockClient.peerId)).subscribe(callback);
            requests.set(3, callback);
        }
        requests.set(0, new ControlEventHandler(this, true));
        DatePickerOptions options = new DatePickerOptions();
        options.listener = this;
        options.cancelText = getString(R.string.comm_cancel);
        options.confirmText = getString(R.string.common_sure);
        options.titleText = getString(R.string.select_time);
        options.monthLabel = getString(R.string.month);
        options.dayLabel = getString(R.string.day);
        options.hourLabel = getString(R.string.hour);
        options.minuteLabel = getString(R.string.minute);
        options.showLabel = true;
        // The picker allows 365 days either side of the stored auto-unlock time. The L keeps 365 *
        // 24 * 3600000 (31,536,000,000 ms) in long arithmetic, because as an int it would
        // overflow.
        options.minValue = new DateTimeValue(lockClient.autoUnlockTime - 365 * 24 * 3600000L);
        options.maxValue = new DateTimeValue(lockClient.autoUnlockTime + 365 * 24 * 3600000L);
        options.currentValue = new DateTimeValue(lockClient.autoUnlockTime);
        options.dividerColor = getResources().getColor(R.color.divider);
        options.mode = DatePickerMode.ALL;
        options.hintColor = getResources().getColor(R.color.textHint);
        options.textColor = getResources().getColor(R.color.textMajor);
        options.textSize = 14;
        timePicker = new BirthdayPicker();
        timePicker.options = options;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requests != null)
            requests.disposeAll();
    }
}
