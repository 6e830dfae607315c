/*
 * Observer for a fragment request whose response body goes unread; on a result it only releases
 * the disposable the fragment keeps in slot 0.
 */
package app.calendar.list;

import d.c.a.http.AuthFailedObserver;
import retrofit2.Response;

public class CalendarRefreshCallback extends AuthFailedObserver {
    public final CalendarFragment fragment;

    public CalendarRefreshCallback(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, Object result) {
        Response response = ((Response) result);
        fragment.disposables.dispose2(0);
    }

}
