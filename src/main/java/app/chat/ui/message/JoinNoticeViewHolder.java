/*
 * Shows a one-line notice built from a string resource with the message's text field inserted. The
 * row view itself must be a TextView.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class JoinNoticeViewHolder extends BaseViewHolder {
    public JoinNoticeViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        // Removes any click listener from the row, so taps on a notice trigger nothing.
        itemView.setOnClickListener(null);
    }

    @Override
    public void bind(Object item) {
        // Any item that is not a Message2 throws ClassCastException here.
        Message2 m = (Message2) item;
        this.item = m;
        ((TextView) itemView).setText(itemView.getResources().getString(R.string.have_join, m.getString("text", "")));
    }
}
