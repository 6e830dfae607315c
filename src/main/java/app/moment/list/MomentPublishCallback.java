/*
 * Handles the server reply to publishing a moment. It frees the publish slot, copies the server's
 * id and timestamp onto the locally built moment, and announces the server's moment on the event
 * bus.
 */
package app.moment.list;

import app.data.Moment;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;

public class MomentPublishCallback extends AuthFailedObserver
{
	public final MomentFragment fragment;
	public final Moment moment;

	public MomentPublishCallback(MomentFragment fragment, Moment moment) {
		this.fragment = fragment;
		this.moment = moment;
	}

	@Override
	public void onResult(int resultCode, Object result) {
		Moment moment1 = (Moment)result;
		fragment.taskQueue.dispose2(2);
		// A null reply leaves the local moment without an id. Such a moment is never offered for
		// deletion.
		if(moment1 != null) {
			moment.id = moment1.id;
			moment.since = moment1.since;
			final BusEvent e = new BusEvent(2005, null, moment1);
			EventBus.instance.dispatch(e);
		}
	}
}
