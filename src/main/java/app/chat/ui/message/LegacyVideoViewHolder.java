/*
 * Adds nothing to VideoViewHolder and reuses its binding and click handling unchanged.
 */
package app.chat.ui.message;

import android.view.View;

import app.recycler.ItemClickListener;

public class LegacyVideoViewHolder extends VideoViewHolder {
    public LegacyVideoViewHolder(View view, ItemClickListener listener) {
        super(view, listener);
    }
}
