/*
 * On any item click, starts closing the popup and hands the same id, position and parameter to the
 * delegate.
 */
package app.menu;

import app.recycler.ItemClickListener;

public final class DismissThenNotifyListener implements ItemClickListener {
    public final PopupMenu popup;
    public final ItemClickListener delegate;

    public DismissThenNotifyListener(PopupMenu popup, ItemClickListener delegate) {
        this.popup = popup;
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(int id, int position, Object param) {
        // The view leaves its parent only when the hide animation ends.
        popup.dismiss();
        delegate.onItemClick(id, position, param);
    }
}
