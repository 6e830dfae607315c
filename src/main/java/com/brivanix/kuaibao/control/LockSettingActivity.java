package com.brivanix.kuaibao.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import c.b.k.r;

import com.brivanix.kuaibao.R;

import app.core.base.activity.BaseActivity;
import app.core.base.control.ControlRequest;
import app.core.base.control.dispatch.ControlDispatcher;
import app.core.base.message.content.ControlMessage;
import app.core.base.pin.LockTimer;
import app.core.base.util.common.tools.AppUtils;
import app.core.base.widget.picker.TimePicker;
import app.core.base.widget.picker.listener.TimeSelectListener;
import app.core.base.widget.picker.model.TimeBound;
import app.core.base.widget.picker.model.TimeType;
import app.core.base.widget.picker.options.TimePickerOptions;

import java.security.SecureRandom;

import org.json.JSONObject;

public class LockSettingActivity extends BaseActivity implements TimeSelectListener {
  public TimePicker timePicker;
  public e.a.k.b disposable;
  public EditText pinInput;
  public TextView durationText;
  public Switch lockSwitch;
  public String clientId;
  public String domain;
  public String deviceName;
  public String lockKeySuffix;

  public long autoUnlockTime;
  public boolean screenLocked = false;
  public String lockPin = "";

  /**
   * clientId must contain "@" for a domain to be derived in onCreate.
   */
  public static void start(Activity activity, String clientId, String deviceName) {
    Intent intent = new Intent(activity, LockSettingActivity.class);
    intent.addFlags(268435456);
    intent.putExtra("extra_lock_client_id", clientId);
    intent.putExtra("name", deviceName);
    activity.startActivity(intent);
  }

  /**
   * 加锁或解锁
   */
  private void lockScreen() {
    if (!screenLocked) {
      // An empty field gets a random PIN from 0 to 9999, left-padded to four digits, so 7 becomes
      // "0007".
      if (TextUtils.isEmpty(lockPin = pinInput.getText().toString())) {
        String str = "" + new SecureRandom().nextInt(10000);
        int length = str.length();
        if (length < 4) {
          for (int i = 1; i <= 4 - length; i++) {
            str = "0" + str;
          }
        }
        lockPin = str;
        pinInput.setText(lockPin);
      }
      AppUtils.showDialog(LockSettingActivity.this, getString(R.string.lock_tips, this.lockPin, durationText.getText()), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // Only -1 sends the lock and stores the PIN and time under the per-device suffix. Any
          // other result resets the switch and clears the field.
          if (i == -1) {
            sendControlCommand(0);
            AppUtils.putString(LockSettingActivity.this, "pref_app", "lock_pin_parent" + lockKeySuffix, lockPin);
            AppUtils.putLong(LockSettingActivity.this, "pref_app", "auto_unlock_time" + lockKeySuffix, autoUnlockTime);
          } else {
            lockSwitch.setChecked(false);
            pinInput.setText("");
          }
        }
      });
      return;
    }
    //解锁
    this.screenLocked = false;
    // The PIN is cleared before sending, so the unlock message carries an empty lockPassword.
    this.lockPin = "";
    sendControlCommand(1);
  }

  /**
   * 发送控制指令
   *
   * @param controlType 0:加锁 1:解锁
   */
  public final void sendControlCommand(int controlType) {
    JSONObject jSONObject = new JSONObject();
    try {
      jSONObject.put("controlType", controlType);
      jSONObject.put("fromType", 0);
      jSONObject.put("lockPassword", lockPin);
      jSONObject.put("deviceName", this.deviceName);
      jSONObject.put("autoUnlock", this.autoUnlockTime);
    } catch (Exception ignored) {
    }
    ControlRequest ControlRequest = new ControlRequest(2023, 0, this.domain, new ControlMessage("lock", jSONObject));
    ControlDispatcher.send(ControlRequest);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.lock_action:
        lockScreen();
        break;
      case R.id.lock_duration_setting:
        // The duration can only be changed while unlocked.
        if (!this.screenLocked) {
          timePicker.g(o(), "all");
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_lock_setting);
    Intent intent = getIntent();
    if (intent != null) {
      this.clientId = intent.getStringExtra("extra_lock_client_id");
      this.deviceName = intent.getStringExtra("name");
      int indexOf = this.clientId.indexOf("@");
      if (indexOf != -1) {
        this.domain = this.clientId.substring(indexOf + 1);
      }
      // When clientId has no "@", domain stays null and the suffix ends in "@null". Every
      // preference key below depends on this suffix.
      this.lockKeySuffix = "_" + this.deviceName + "@" + this.domain;
    }
    screenLocked = getSharedPreferences("pref_app", 0).getBoolean("screen_lock" + lockKeySuffix, false);
    this.lockPin = getSharedPreferences("pref_app", 0).getString("lock_pin_parent" + lockKeySuffix, "");
    if (screenLocked) {
      // A stored unlock time is used only while locked. Otherwise, or when it is zero or less, a
      // fresh default is taken.
      autoUnlockTime = getSharedPreferences("pref_app", 0).getLong("auto_unlock_time" + lockKeySuffix, 0);
    }
    if (this.autoUnlockTime <= 0) {
      autoUnlockTime = r.c0();
    }
    findViewById(R.id.back).setOnClickListener(this);
    ((TextView) findViewById(R.id.title)).setText(R.string.lock_screen);
    this.lockSwitch = (Switch) findViewById(R.id.lock_action);
    this.lockSwitch.setChecked(this.screenLocked);
    this.lockSwitch.setOnClickListener(this);
    this.pinInput = (EditText) findViewById(R.id.lock_pin_setting);
    this.pinInput.setInputType(2);
    this.pinInput.setEnabled(false);
    this.durationText = (TextView) findViewById(R.id.lock_duration_setting);
    this.durationText.setOnClickListener(this);
    this.durationText.setText(AppUtils.formatTime(this.autoUnlockTime, false));
    disposable = new LockTimer(this, true);
    // While locked with a saved PIN, the field shows that PIN read-only.
    if (!this.screenLocked || TextUtils.isEmpty(this.lockPin)) {
      this.pinInput.setEnabled(true);
    }
    this.pinInput.setText(this.lockPin);
    TimePickerOptions timePickerOptions = new TimePickerOptions();
    timePickerOptions.listener = this;
    timePickerOptions.cancelText = getString(R.string.comm_cancel);
    timePickerOptions.confirmText = getString(R.string.common_sure);
    timePickerOptions.title = getString(R.string.select_time);
    timePickerOptions.monthUnit = getString(R.string.month);
    timePickerOptions.dayUnit = getString(R.string.day);
    timePickerOptions.hourUnit = getString(R.string.hour);
    timePickerOptions.minuteUnit = getString(R.string.minute);
    timePickerOptions.cyclic = true;
    // The picker range is one year each way: 365 × 24 × 3600 × 1000 = 31,536,000,000 ms.
    timePickerOptions.minTime = new TimeBound(this.autoUnlockTime - 31536000000L);
    timePickerOptions.maxTime = new TimeBound(this.autoUnlockTime + 31536000000L);
    timePickerOptions.currentTime = new TimeBound(this.autoUnlockTime);
    timePickerOptions.dividerColor = getResources().getColor(R.color.divider);
    timePickerOptions.mode = TimeType.ALL;
    timePickerOptions.hintColor = getResources().getColor(R.color.textHint);
    timePickerOptions.textColor = getResources().getColor(R.color.textMajor);
    timePickerOptions.textSize = 14;
    this.timePicker = new TimePicker();
    timePicker.options = timePickerOptions;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (this.disposable != null) {
      disposable.dispose();
    }
  }

  @Override
  public void onTimeSelected(TimePicker timePicker, long j) {
    this.durationText.setText(AppUtils.formatTime(j, false));
    this.autoUnlockTime = j;
  }
}
