/*
 * Handles the server reply to a report. On success (error 0) it marks the session informed,
 * redraws its row through payload 40 and adds the uid to the fragment's informs set, creating the
 * set if it is absent. It then saves the set under "informs" in "pref_app", which
 * SessionListFragment reads back when debugEnabled is set.
 */
package app.chat.ui;

import com.brivanix.kuaibao.R;

import d.c.a.http.AuthFailedObserver;
import app.chat.model.Session;
import app.util.sys.AppUtils;
import okhttp3.ResponseBody;

import java.util.HashSet;

public class InformRequestCallback extends AuthFailedObserver<ResponseBody> {

    public final SessionListFragment fragment;
    public final Session session;

    public InformRequestCallback(SessionListFragment fragment, Session session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onResult(int error, ResponseBody resp) {
        // A nonzero error leaves the session flag, the row and the stored set unchanged.
        if (error == 0) {
            AppUtils.showToast(R.string.inform_success);
            session.informed = true;
            if (fragment.informs == null) {
                fragment.informs = new HashSet<>();
            }
            int p = fragment.sessionAdapter.indexOf(session);
            fragment.sessionAdapter.dispatchPayload(40, p, Boolean.TRUE);
            fragment.informs.add(session.uid);
            // A new set is stored so that the change is written even when informs is the set the preferences returned.
            fragment.getContext().getSharedPreferences("pref_app", 0).edit().putStringSet("informs", new HashSet<>(fragment.informs)).apply();
        }
    }
}
