package app.ui.handler;

import android.content.Intent;

import com.brivanix.kuaibao.main.MainActivity;
import com.brivanix.kuaibao.main.SplashActivity;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;

/**
 * The main screen's bus listener: session changes (800-804) and new messages (2000) refresh the
 * unread badge, a course report (2004) or a change of cared users (420) the course badge, and a
 * logout (2 or 13) goes back to the splash screen.
 */
public class MainMessageHandler extends EventListener {
    public final MainActivity activity;

    public MainMessageHandler(MainActivity activity, boolean mainThread) {
        super(mainThread);
        this.activity = activity;
    }

    @Override
    public void onEvent(BusEvent event) {
        if (activity.isFinishing()) {
            return;
        }
        switch (event.what) {
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 2000:
                activity.updateUnreadCount();
                break;
            case 420:
            case 2004:
                activity.updateCourseBadge();
                break;
            case 2:
            case 13:
                if (UserInfo.currentUid.isEmpty()) {
                    activity.startActivity(new Intent(activity, SplashActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    activity.finish();
                }
                break;
        }
    }
}
