/*
 * Observer for a fragment request whose response body goes unread; on a result it only releases
 * the disposable the fragment keeps in slot 0.
 */
package app.calendar.list;

import d.c.a.http.AuthFailedObserver;
import k.a0;

public class CalendarRefreshCallback extends AuthFailedObserver {
    public final CalendarFragment fragment;

    public CalendarRefreshCallback(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, Object result) {
        a0 response = ((a0) result);
        fragment.disposables.dispose(0);
    }

}
