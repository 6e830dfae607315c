/*
 * Holds the lock state for one remote device: peer id, device name, PIN, lock flag, auto-unlock
 * time and a LockSchedule for the peer. Values persist in the "pref_app" preferences under two key
 * suffixes. localKey is built from the full peer string and qualifiedKey from the device name and
 * peer id; the constructor reads localKey first and falls back to qualifiedKey. sendControl posts
 * the current fields, so pin and autoUnlockTime must be set before calling it.
 */
package app.lock.settings;

import android.content.Context;
import android.text.TextUtils;

import util.text.IntentUtils;
import app.util.sys.AppUtils;
import app.data.ControlRequest;
import app.data.UserInfo;
import app.lock.schedule.LockSchedule;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;

import org.joda.time.DateTime;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class LockSession {
    public Context context;
    public LockSchedule schedule;

    public String peerId;
    public String deviceName;

    public boolean locked = false;
    public String pin = "";
    public String qualifiedKey;
    public String localKey;
    public Disposable subscription;

    public long autoUnlockTime;

    public LockSession(Context context, String peer, String name){
        this.context = context;
        deviceName = name;

        // peerId is the text after the first "@". A peer with no "@" leaves it null, and
        // qualifiedKey and the schedule are then built with that null.
        int at = peer.indexOf("@");
        if(at != -1){
            peerId = peer.substring(at+1);
        }
        qualifiedKey = IntentUtils.joinToBuilder("_", deviceName, "@").append(peerId).toString();
        localKey = IntentUtils.concat("_", peer);
        schedule = new LockSchedule(peerId,context);

        locked = AppUtils.getPrefBoolean(context,"pref_app", IntentUtils.startBuilder("screen_lock").append(localKey).toString(),false);
        // The lock counts as on if either key holds true.
        locked |= AppUtils.getPrefBoolean(context,"pref_app", IntentUtils.startBuilder("screen_lock").append(qualifiedKey).toString(),false);

        if(locked){
            // The stored time is read only when locked, localKey first. qualifiedKey is used when
            // localKey gives zero or less.
            autoUnlockTime = AppUtils.getLong(context,"pref_app", IntentUtils.startBuilder("auto_unlock_time").append(localKey).toString(),0);
            if(autoUnlockTime <= 0) {
                autoUnlockTime = AppUtils.getLong(context,"pref_app", IntentUtils.startBuilder("auto_unlock_time").append(qualifiedKey).toString(), 0);
            }
        }
        pin = AppUtils.getPrefString(context,"pref_app", IntentUtils.startBuilder("lock_pin_parent").append(localKey).toString(),"");
        if(TextUtils.isEmpty(pin)) {
            pin = AppUtils.getPrefString(context,"pref_app", IntentUtils.startBuilder("lock_pin_parent").append(qualifiedKey).toString(), "");
        }

        // With no positive stored time, the default is one hour from now, i.e. now plus 3600000
        // ms.
        if(autoUnlockTime <= 0) {
            autoUnlockTime = System.currentTimeMillis() + 3600000;
        }
    }

    /**
     * Time and PIN are cleared under qualifiedKey, and the lock flag under both keys.
     */
    public void clearStoredLock(){
        AppUtils.putLong(this.context,"pref_app", IntentUtils.startBuilder("auto_unlock_time").append(qualifiedKey).toString(), 0);
        AppUtils.putString(this.context,"pref_app", IntentUtils.startBuilder("lock_pin_parent").append(qualifiedKey).toString(), "");
        AppUtils.putBoolean(this.context,"pref_app", IntentUtils.startBuilder("screen_lock").append(localKey).toString(), false);
        AppUtils.putBoolean(this.context,"pref_app", IntentUtils.startBuilder("screen_lock").append(qualifiedKey).toString(), false);
    }

    /**
     * Posts a ControlRequest with the given type and the session's current time, PIN and names.
     * The response is used only to dispose the observer.
     */
    public final void sendControl(int controlType){
        final ControlRequest request = new ControlRequest();
        request.controlType = controlType;
        request.autoUnlock = autoUnlockTime;
        request.from = UserInfo.currentUid;
        request.to = peerId;
        request.deviceName = deviceName;
        request.lockPassword = pin;
        Observable call = ApiClient.applySchedulers(ApiClient.api.postControl(request));
        AuthFailedObserver observer = new AuthFailedObserver<Object>() {
            @Override
            public void onResult(int i, Object o) {
                // Disposes this observer from its own result callback; the field tracks only the
                // latest call.
                dispose();
            }
        };
        call.subscribe(observer);
        subscription = observer;
    }

    /**
     * Writes the PIN under localKey only; any PIN stored under qualifiedKey stays until
     * clearStoredLock.
     */
    public void setPin(String pin) {
        this.pin = pin;
        AppUtils.putString(this.context, "pref_app", IntentUtils.startBuilder("lock_pin_parent").append(localKey).toString(),this.pin);
    }

    public void resetDaily() {
        locked = false;
        pin = "";
        final DateTime now = DateTime.now();
        // Gives 07:00 tomorrow in local time: today's date at 07:00 plus 24 hours. Called at 15:00
        // or at 06:00, it gives 07:00 the next day in both cases.
        autoUnlockTime = new DateTime(now.getYear(), now.getMonthOfYear(),now.getDayOfMonth(),7,0,0).getMillis()+3600000 * 24;

        // Only the localKey entries are reset. The new autoUnlockTime is kept in memory while 0 is
        // stored.
        AppUtils.putLong(this.context, "pref_app", IntentUtils.startBuilder("auto_unlock_time").append(localKey).toString(), 0);
        AppUtils.putString(this.context, "pref_app", IntentUtils.startBuilder("lock_pin_parent").append(localKey).toString(), "");
        AppUtils.putBoolean(this.context,"pref_app", IntentUtils.startBuilder("screen_lock").append(localKey).toString(), false);
    }
}
