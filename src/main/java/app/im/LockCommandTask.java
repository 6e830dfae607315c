package app.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivanix.kuaibao.control.ui.LockScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.model.JsonPacket;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.util.sys.AppUtils;

/**
 * A lock or unlock command from a parent (packet "lock", payload = the parent's ControlRequest:
 * controlType 0 lock / 1 unlock, lockPassword, deviceName, autoUnlock = the unlock time or 0) on
 * this child device: stores the lock flag and PIN that the lock screen reads, shows LockScreenActivity
 * (handing it the unlock time) or closes it, and
 * answers the sender with "lock_answer" (controlType, deviceName, client_id).
 */
public class LockCommandTask implements Runnable {
    public final IMManager manager;
    public final String fromUid;
    public final JsonPacket packet;

    public LockCommandTask(IMManager manager, String fromUid, JsonPacket packet) {
        this.manager = manager;
        this.fromUid = fromUid;
        this.packet = packet;
    }

    @Override
    public void run() {
        Context context = ActivityTracker.instance.appContext;
        JSONObject command = packet.payload;
        if (command == null)
            return;
        int controlType = command.optInt("controlType", 1);
        String deviceName = command.optString("deviceName", "");
        if (controlType == 0) {
            AppUtils.putString(context, "pref_app", "lock_password", command.optString("lockPassword", ""));
            AppUtils.putBoolean(context, "pref_app", "screen_lock", true);
            Intent intent = new Intent(context, LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("autoUnlock", command.optLong("autoUnlock", 0));
            context.startActivity(intent);
        } else {
            unlock(context, ActivityTracker.instance.currentActivity);
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("controlType", controlType);
            answer.put("deviceName", deviceName);
            answer.put("client_id", "android@" + UserInfo.currentUid);
        } catch (JSONException e) {
            FileLogger.debugWithThrowable("LockCommandTask", "answer", e);
        }
        EventBus.instance.dispatch(new BusEvent(2023, fromUid, new JsonPacket("lock_answer", answer)));
    }

    /** Clears the stored lock flag and PIN and closes shown if it is the lock screen. */
    public static void unlock(Context context, Activity shown) {
        AppUtils.putBoolean(context, "pref_app", "screen_lock", false);
        AppUtils.putString(context, "pref_app", "lock_password", "");
        if (shown instanceof LockScreenActivity)
            shown.finish();
    }
}
