/*
 * Waits for bus events 302 or 303 about the current user and, if that user has no avatar yet,
 * copies in the stored nickname and avatar and sends a profile update. The listener then disposes
 * itself on the first event for the current user, whether or not it updated anything.
 */
package app.wechat;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import d.c.a.http.ApiClient;

public class WechatProfile {
    public String nickname;
    public String avatar;

    public WechatProfile(String nickname, String avatar) {
        // The listener reads nickname and avatar through WechatProfile.this when an event arrives,
        // not when it is created, so the later assignments are what it sees.
        new EventListener(false) {

            @Override
            public void onEvent(BusEvent event) {
                int code = event.what;
                if (code == 302 || code == 303) {
                    UserInfo user = (UserInfo) event.arg1;
                    // The current uid must be set, and each 302 or 303 event must carry a
                    // UserInfo.
                    if (UserInfo.currentUid.equals(user.uid)) {
                        // Only fill in the WeChat name and avatar when the profile has no avatar yet
                        String currentAvatar = user.avatar;
                        if (currentAvatar == null || currentAvatar.isEmpty()) {
                            user.name = WechatProfile.this.nickname;
                            user.avatar = WechatProfile.this.avatar;
                            ApiClient.applySchedulers(ApiClient.api.updateProfile(user)).subscribe(new UserSaveCallback(WechatProfile.this));
                            // The copies are cleared once the update is sent.
                            WechatProfile.this.nickname = WechatProfile.this.avatar = null;
                        }
                        dispose();
                    }
                }
            }
        };
        this.nickname = nickname;
        this.avatar = avatar;
    }
}
