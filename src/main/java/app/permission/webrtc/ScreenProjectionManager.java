package app.permission.webrtc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivanix.kuaibao.rtc.ScreenProjectionService;

import org.json.JSONObject;

import app.chat.model.JsonPacket;
import app.event.BusEvent;
import app.event.EventBus;
import app.support.ActivityTracker;
import app.util.DisplayInfo;

/**
 * The sharing side of a remote-screen request: who asked, the capture size, the connection to the
 * projection service, and the refusal sent back to the asker.
 */
public class ScreenProjectionManager {
    private static final ScreenProjectionManager instance = new ScreenProjectionManager();

    public String userId;
    public int width;
    public int height;
    public ScreenProjectionService service;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ScreenProjectionService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static ScreenProjectionManager getInstance() {
        return instance;
    }

    /** A request from userId: the screen is shared at this device's own size. */
    public void prepare(String userId) {
        this.userId = userId;
        width = DisplayInfo.getInstance().width;
        height = DisplayInfo.getInstance().height;
    }

    public void reject() {
        EventBus.instance.dispatch(new BusEvent(2023, 0, userId, new JsonPacket("disagree", new JSONObject())));
    }

    /** Ends the sharing: the service stops capturing when it is unbound. */
    public void stop() {
        if (service != null) {
            service = null;
            ActivityTracker.instance.appContext.unbindService(connection);
        }
    }
}
