package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import app.chat.model.Message2;
import app.permission2.util.format.AppUtils;
import app.widget.BaseViewHolder;
import app.widget.ItemClickListener;

/**
 * Time separator row; the item view itself must be a TextView.
 */
public class TimeViewHolder extends BaseViewHolder {
    public TimeViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
    }

    @Override
    public void bind(Object item) {
        Message2 m = (Message2) item;
        message = m;
        ((TextView)itemView).setText(AppUtils.formatTime(m.time));
    }
}
