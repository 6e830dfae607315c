/*
 * Base for rows that show send status: an optional status view that reports click code 6 and a
 * sending view, both toggled by item.status on bind and on payload 110. Clicks on any other view
 * registered to this holder report code 1.
 */
package app.chat.ui.message;

import android.view.View;

import com.brivanix.kuaibao.R;

import app.recycler.ItemClickListener;

public class StatusViewHolder extends BaseChatViewHolder {
    public final View statusView;
    public final View sendingView;

    public StatusViewHolder(View view, ItemClickListener listener) {
        super(view, listener);

        statusView = view.findViewById(R.id.status);
        sendingView = view.findViewById(R.id.pb_sending);

        if (statusView != null) {
            statusView.setOnClickListener(this);
        }
    }

    @Override
    public void onPayload(int code, int extra, Object data) {
        switch (code) {
            // 110: the message status changed
            case 110:
                if (statusView != null) {
                    // refreshStatus uses statusView and sendingView without checks, so it runs
                    // only when statusView exists. Layouts with a status view must therefore also
                    // include the sending view.
                    refreshStatus();
                }
                break;
            default:
                super.onPayload(code, extra, data);
        }
    }

    public void refreshStatus() {
        // Status 0 hides both views, 4 shows the status view, and 1 and 2 show the sending view.
        // Other values leave both unchanged.
        switch (item.status) {
            case 0:
                statusView.setVisibility(View.INVISIBLE);
                sendingView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                statusView.setVisibility(View.VISIBLE);
                sendingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
            case 2:
                statusView.setVisibility(View.INVISIBLE);
                sendingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == statusView) {
            dispatchClick(6);
        } else {
            dispatchClick(1);
        }
    }
}
