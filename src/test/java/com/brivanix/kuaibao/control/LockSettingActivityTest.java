package com.brivanix.kuaibao.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.control.ui.LockTimeSettingActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.data.LockConfig;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class LockSettingActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        JsonObject cookie = backend.cookieFor("2001");
        UserInfo.currentUid = "2001";
        UserInfo.accessKey = cookie.get("access_key").getAsString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a schedule row, sets its times in LockTimeSettingActivity and hands the result back. */
    private static void editRow(LockSettingActivity screen, int row, int sh, int sm, int eh, int em) {
        screen.timeList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.duration_value).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(row, request.requestCode);
        LockTimeSettingActivity editor = Robolectric.buildActivity(LockTimeSettingActivity.class, request.intent).setup().get();
        editor.findViewById(R.id.start_time_value).performClick();
        pickTime(sh, sm);
        editor.findViewById(R.id.end_time_value).performClick();
        pickTime(eh, em);
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
    }

    @Test
    public void locksWithPinAndUnlockTimeAndSavesTwoScheduleRows() throws Exception {
        Intent intent = new Intent().putExtra("extra_lock_client_id", "android_pixel@3001").putExtra("name", "Pixel");
        LockSettingActivity screen = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        // No config stored on the server yet: the schedule starts off.
        waitFor(() -> screen.requests.isFree(3));
        assertFalse(screen.modeSwitch.isChecked());

        // Auto-unlock time from the picker, then lock with PIN 4321.
        screen.findViewById(R.id.lock_duration_setting).performClick();
        idle();
        screen.timePicker.timePicker.setHour(21);
        screen.timePicker.timePicker.setMinute(30);
        ((AlertDialog) screen.timePicker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        long unlockAt = screen.lockClient.autoUnlockTime;
        screen.pinInput.setText("4321");
        screen.lockSwitch.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> backend.collection("lockControls").containsKey("3001/Pixel"));
        JsonObject control = backend.collection("lockControls").get("3001/Pixel");
        assertEquals(0, control.get("controlType").getAsInt());
        assertEquals("4321", control.get("lockPassword").getAsString());
        assertEquals(unlockAt, control.get("autoUnlock").getAsLong());

        // The device answers that it is locked.
        EventBus.instance.dispatch(new BusEvent(2031, "3001", new JSONObject("{\"controlType\":0,\"deviceName\":\"Pixel\"}")));
        idle();
        assertTrue(screen.lockClient.locked);
        assertFalse(screen.pinInput.isEnabled());

        // Schedule on custom days, Monday and Tuesday rows edited.
        screen.modeSwitch.performClick();
        screen.findViewById(R.id.custom_day_sel_layout).performClick();
        idle();
        assertEquals(7, screen.timeAdapter.getItemCount());
        editRow(screen, 0, 7, 30, 12, 0);
        editRow(screen, 1, 13, 0, 21, 15);
        assertEquals("13:00-21:15", ((TextView) screen.timeList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.duration_value)).getText().toString());

        screen.findViewById(R.id.back).performClick();
        waitFor(() -> backend.collection("lockConfigs").containsKey("3001"));
        LockConfig saved = ApiClient.api.getLockConfig("3001").blockingFirst();
        assertEquals(1, saved.cfgType);
        assertEquals("4321", saved.lockPassword);
        assertEquals(Arrays.asList("1-07:30-12:00", "2-13:00-21:15", "3-09:00-18:00", "4-09:00-18:00",
                "5-09:00-18:00", "6-09:00-18:00", "7-09:00-18:00"), saved.periods);
    }

    @Test
    public void refusesThreeDigitPinAndEndBeforeStart() throws Exception {
        Intent intent = new Intent().putExtra("extra_lock_client_id", "android_tab@3002").putExtra("name", "Tab");
        LockSettingActivity screen = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        waitFor(() -> screen.requests.isFree(3));
        screen.modeSwitch.performClick();
        idle();

        // An end before the start is refused and the editor stays open.
        screen.timeList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.duration_value).performClick();
        LockTimeSettingActivity editor = Robolectric.buildActivity(LockTimeSettingActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        editor.findViewById(R.id.start_time_value).performClick();
        pickTime(22, 0);
        editor.findViewById(R.id.end_time_value).performClick();
        pickTime(6, 0);
        editor.findViewById(R.id.back).performClick();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.warn_for_set_time), ShadowToast.getTextOfLatestToast());

        // A 3-digit PIN stops the save.
        screen.pinInput.setText("123");
        screen.findViewById(R.id.back).performClick();
        idle();
        assertEquals(screen.getString(R.string.pwd_length_not_correct), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(backend.collection("lockConfigs").isEmpty());
    }
}
