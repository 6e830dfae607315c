/*
 * Reacts to bus events for the lock settings screen by updating the activity's LockSession and
 * widgets. Event 2031 carries a peer id and a JSON body; if its device name and peer match the
 * session, stored lock data is cleared and the lock is then recorded either as on or as reset.
 * Event 202 carries a ClientInfo whose online state enables or disables the lock switch.
 */
package app.lock.settings;

import android.text.TextUtils;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;

import util.text.IntentUtils;
import app.data.ClientInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.util.sys.AppUtils;

import org.json.JSONObject;

public class ControlEventHandler extends EventListener {
    public final LockSettingActivity activity;
    public ControlEventHandler(LockSettingActivity activity, boolean isInUI) {
        super(isInUI);
        this.activity = activity;
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event.what == 2031) {
            String peer = (String)event.arg1;
            JSONObject data = (JSONObject)event.arg2;
            try {
                int stateValue = data.getInt("controlType");
                String devName = data.getString("deviceName");
                // Events for another device or peer, or with an empty name or peer, are dropped. A
                // missing "controlType" or "deviceName" key throws and ends in the empty catch
                // below.
                if (TextUtils.isEmpty(devName) || TextUtils.isEmpty(peer) || !devName.equals(activity.lockClient.deviceName) || !peer.equals(activity.lockClient.peerId)) {
                    return;
                }
                // Clearing first means both branches start with no stored time, PIN or lock flag.
                // A controlType of 0 then writes the flag back under localKey only.
                activity.lockClient.clearStoredLock();
                if (stateValue == 0) {
                    LockSession session = activity.lockClient;
                    AppUtils.putBoolean(session.context, "pref_app", "screen_lock" + session.localKey, true);
                    session.locked = true;
                    activity.lockSwitch.setChecked(true);
                    activity.pinInput.setEnabled(false);
                } else {
                    // Any non-zero controlType is handled as an unlock: the session is reset and
                    // the text shows its new auto-unlock time.
                    activity.lockClient.resetDaily();
                    activity.durationText.setText(AppUtils.formatDateTime(activity.lockClient.autoUnlockTime, false));
                    activity.pinInput.setEnabled(true);
                    activity.pinInput.setText("");
                    activity.lockSwitch.setChecked(false);
                }
            } catch (Exception e) {
            }
        } else if (event.what == 202) {
            ClientInfo client = (ClientInfo)event.arg2;
            if (client != null) {
                if(client.online){
                    // Records that this client was seen online under "online_" plus its client id.
                    AppUtils.putBoolean(activity, "pref_app", IntentUtils.startBuilder("online_").append(client.clientId).toString(), true);
                    activity.lockSwitch.setEnabled(true);
                }else{
                    activity.lockSwitch.setEnabled(false);
                    AppUtils.showToast(R.string.children_offline);
                }
            }
        }
    }
}
