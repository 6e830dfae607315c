/*
 * Shows a time separator row whose root view must be a TextView, filled with the message's time
 * formatted by AppUtils.formatTime. Items that aren't a Message2 throw ClassCastException.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import app.chat.model.Message2;
import app.util.sys.AppUtils;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class TimeViewHolder extends BaseViewHolder {
    public TimeViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
    }

    @Override
    public void bind(Object item) {
        Message2 m = (Message2) item;
        this.item = m;
        ((TextView)itemView).setText(AppUtils.formatTime(m.time));
    }
}
