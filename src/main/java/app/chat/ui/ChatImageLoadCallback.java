/*
 * Receives the queried image messages on the main thread and replaces the adapter's contents with
 * them. It then moves the pager to the message whose uid matches the fragment's data argument.
 */
package app.chat.ui;

import java.util.List;

import app.chat.model.Message2;
import app.recycler.BaseListAdapter;
import io.reactivex.functions.Consumer;

public class ChatImageLoadCallback implements Consumer<List<Message2>> {
    public final ChatImageFragment fragment;

    public ChatImageLoadCallback(ChatImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(List<Message2> o) throws Exception {
        BaseListAdapter adapter = fragment.adapter;
        adapter.clear();
        adapter.insertAll(0, o);
        // With an empty list or no target uid the pager stays on its first page.
        if (o.size() <= 0 || fragment.data == null) {
            return;
        }
        for (int i = 0, len = o.size(); i < len; i++) {
            Message2 image = o.get(i);
            if (fragment.data.equals(image.uid)) {
                // The first match wins, and false jumps without the scroll animation; for example,
                // a match at the third item selects page index 2.
                fragment.pager.setCurrentItem(i, false);
                return;
            }
        }
    }
}
