/*
 * Handles a pick from the delete menu for one session row by deleting the session, removing its
 * row from the fragment's adapter and broadcasting event 602.
 */
package app.chat.ui;

import app.recycler.ItemClickListener;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.IMManager;
import app.chat.model.Session;
import app.menu.MenuDialogs;

public class DeleteSessionCallback implements ItemClickListener {

    public final SessionListFragment fragment;
    public final Session session;
    public final int position;

    public DeleteSessionCallback(SessionListFragment fragment, Session session, int position) {
        this.fragment = fragment;
        this.session = session;
        this.position = position;
    }

    @Override
    public void onItemClick(int group, int item, Object id) {
        // This compares references, so id must be the very element of MenuDialogs.deleteItems that
        // the menu passed back.
        if (id == MenuDialogs.deleteItems[0]) {
            IMManager.deleteSession(session);
            fragment.sessionAdapter.removeAt(position);
            BusEvent e = new BusEvent(602);
            EventBus.instance.dispatch(e);
        }
    }
}
