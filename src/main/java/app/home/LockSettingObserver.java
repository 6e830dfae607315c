/*
 * Takes the lock-setting response that HomeFragment requested. It releases the fragment's slot 2
 * and stores the default lock start and end in the pref_app preferences.
 */
package app.home;

import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;
import app.data.LockSetting;

public class LockSettingObserver extends AuthFailedObserver {
    public final HomeFragment fragment;

    public LockSettingObserver(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int retCode, Object t) {
        LockSetting setting = (LockSetting) t;
        fragment.eventHandler.dispose2(2);
        // A null result only releases the slot; nothing is written.
        if (setting != null) {
            AppUtils.putString(fragment.getActivity(), "pref_app", "default_lock_start", setting.start);
            AppUtils.putString(fragment.getActivity(), "pref_app", "default_lock_end", setting.end);
        }
    }
}
