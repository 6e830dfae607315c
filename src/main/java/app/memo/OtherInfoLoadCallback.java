/*
 * Applies a freshly loaded profile to the other-user screen: the UserInfo is marked loaded,
 * cached, stored and then shown as the name, avatar and title. Its devices whose id contains
 * "android" are appended to the activity's device list, which then replaces the adapter's
 * contents. Bus event 302 then passes the profile to other listeners. A null result leaves the
 * screen as it was.
 */
package app.memo;

import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.user.OtherInfoActivity;

import java.util.Iterator;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.image.AvatarLoader;
import app.data.DeviceInfo;
import app.data.UserInfo;
import core.chat.ChatHelper;

public class OtherInfoLoadCallback extends AuthFailedObserver<UserInfo> {

    public final OtherInfoActivity activity;

    public OtherInfoLoadCallback(OtherInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, UserInfo userInfo) {
        if (userInfo != null) {
            OtherInfoActivity activity = this.activity;
            activity.userInfo = userInfo;
            userInfo.loaded = true;
            // The cache key is the activity's userId rather than the profile's own uid.
            SessionManager.userCache.put(activity.userId, userInfo);
            ChatHelper.saveUserInfo(userInfo);

            OtherInfoActivity activity5 = this.activity;
            if (activity5.userInfo != null) {
                ((TextView) activity5.findViewById(R.id.name)).setText(SessionManager.getDisplayName(activity5.userInfo));
                AvatarLoader.loadAvatar((ImageView) activity5.findViewById(R.id.avatar), activity5.userInfo);
                ((TextView) activity5.findViewById(R.id.center_text_view)).setText(SessionManager.getDisplayName(activity5.userInfo));
                Iterator<DeviceInfo> iterator = activity5.userInfo.devices.iterator();
                while (iterator.hasNext()) {
                    DeviceInfo sb = iterator.next();
                    if (sb.id.contains("android")) {
                        activity5.devices.add(sb);
                    }
                }
                activity5.deviceAdapter.replaceAll(activity5.devices);
            }
            BusEvent event = new BusEvent(302, userInfo);
            EventBus.instance.dispatch(event);
        }
    }
}
