/*
 * Handles the reply to a profile update: a non-null UserInfo is cached by uid in SessionManager,
 * saved through ChatHelper and broadcast as bus event 302; the constructor ignores its profile
 * argument.
 */
package app.wechat;

import app.im.session.SessionManager;
import core.chat.ChatHelper;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;

public class UserSaveCallback extends AuthFailedObserver {

    public UserSaveCallback(WechatProfile profile) {
    }

    @Override
    public void onResult(int arg1, Object object) {
        UserInfo user = (UserInfo) object;
        if (user != null) {
            SessionManager.userCache.put(user.uid, user);
            ChatHelper.saveUserInfo(user);
            BusEvent event = new BusEvent(302, user);
            EventBus.instance.dispatch(event);
        }
    }
}
