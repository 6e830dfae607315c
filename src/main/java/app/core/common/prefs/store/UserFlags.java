package app.core.common.prefs.store;

import app.data.UserInfo;
import app.im.session.SessionManager;

/**
 * Per-user feature flags read from the user's cached profile. The "enabled" flag marks an account
 * that does not need the child-phone permissions (usage access, floating window): any role other
 * than child.
 */
public class UserFlags {
    public final UserInfo user;

    public UserFlags(UserInfo user) {
        this.user = user;
    }

    public static UserFlags of(String uid) {
        return new UserFlags(SessionManager.getUserInfo(uid));
    }

    public boolean isEnabled() {
        return !user.isChild();
    }
}
