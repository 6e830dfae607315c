/*
 * Handles the server reply to a moment delete request. On result code 0 it removes the moment from
 * the fragment's list and announces the deletion on the event bus by moment id. Any other result
 * code leaves the list unchanged.
 */
package app.moment.list;

import app.data.Moment;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;

import retrofit2.Response;

public class MomentDeleteCallback extends AuthFailedObserver
{
	public final MomentFragment fragment;
	public final Moment moment;

	public MomentDeleteCallback(MomentFragment fragment, Moment moment) {
		this.fragment = fragment;
		this.moment = moment;
	}

	@Override
	public void onResult(int resultCode, Object result) {
		Response resp=(Response)result;
		if(resultCode == 0) {
			fragment.adapter.remove(moment);
			BusEvent e = new BusEvent(2006, null, moment.id);
			EventBus.instance.dispatch(e);
		}
	}
}
