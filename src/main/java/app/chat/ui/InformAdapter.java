/*
 * Lists choices whose items are string resource ids, with position 0 reserved for a pane holding
 * OK and cancel buttons. Tapping a choice marks it selected and dispatches event 3 with true. A
 * type 3 payload sets or clears a choice's selection. OK and cancel dispatch click types 41 and
 * 42.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseAdapter2;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class InformAdapter extends BaseAdapter2<BaseViewHolder<Integer>, Integer> {
    public InformAdapter(ItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding is routed through bindItem.
        bindItem((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflate(parent, R.layout.inform_button_pane);
            return new ButtonHolder(view, this);
        }
        View view = inflate(parent, R.layout.inform_choice);
        return new ChoiceHolder(view, this);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // The button pane has nothing to bind, so the item at index 0 is never displayed.
        if (holder instanceof ChoiceHolder) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0, so the pane is always the first row; for example, five
        // items show the pane plus four choices.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public static class ChoiceHolder extends BaseViewHolder {

        public final TextView contentView;

        public ChoiceHolder(View itemView, ItemClickListener clickListener) {
            super(itemView, clickListener);
            contentView = itemView.findViewById(R.id.content);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onPayload(int viewType, int index, Object payload) {
            if (viewType == 3) {
                // Only a Boolean true payload selects the row; any other payload, including null,
                // deselects it.
                contentView.setSelected(payload instanceof Boolean && (Boolean) payload);
            }
        }

        @Override
        public void bind(Object t) {
            Integer value = (Integer) t;
            item = value;
            // setText(int) treats the value as a string resource id, so each item must be a valid
            // resource id.
            contentView.setText(value);
        }

        @Override
        public void onClick(View v) {
            if (v == contentView) {
                // Selection shows at once, and event 3 with true reports it to the listener.
                contentView.setSelected(true);
                dispatchEvent(3, true);
            }
        }
    }

    public static class ButtonHolder extends BaseViewHolder<Integer> {
        public ButtonHolder(View itemView, ItemClickListener clickListener) {
            super(itemView, clickListener);
            View oKButton = itemView.findViewById(R.id.ok);
            oKButton.setOnClickListener(this);
            View cancelButton = itemView.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.ok) {
                // 41 reports OK and 42 reports cancel.
                dispatchClick(41);
            } else if (viewId == R.id.cancel) {
                dispatchClick(42);
            }
        }
    }
}
