package app.im;

import android.content.Context;
import android.content.Intent;

import app.chat.model.JsonPacket;
import app.permission.webrtc.RtcSession;
import app.permission.webrtc.ScreenProjectionManager;
import app.support.ActivityTracker;

/**
 * A remote-screen request from another member: remembers the peer and opens the request screen.
 */
public class ScreenCaptureTask implements Runnable {
    public final IMManager manager;
    public final String fromUid;
    public final JsonPacket packet;

    public ScreenCaptureTask(IMManager manager, String fromUid, JsonPacket packet) {
        this.manager = manager;
        this.fromUid = fromUid;
        this.packet = packet;
    }

    @Override
    public void run() {
        RtcSession.getInstance().remoteId = fromUid;
        ScreenProjectionManager.getInstance().prepare(fromUid);
        Context context = ActivityTracker.instance.appContext;
        Intent intent = new Intent().setClassName(context, "com.brivanix.kuaibao.rtc.core.RequestScreenCaptureActivity");
        intent.putExtra("remote_request_user_id", fromUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
