/*
 * Shows a list of language choices, each item a plain string turned into a label resource, with a
 * select icon on every row. Each holder gets the adapter itself as its click listener and reports
 * code 3 for a tap on the select icon and 1 for any other click. Selection state comes back to a
 * row as a payload with event 3.
 */
package app.language;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseAdapter2;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class LanguageAdapter extends BaseAdapter2 {

    public LanguageAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        return new LanguageViewHolder(inflate(viewgroup, R.layout.language_adapter_item), this);
    }

    public static class LanguageViewHolder extends BaseViewHolder {

        public final TextView nameView;
        public final ImageView selectView;

        public LanguageViewHolder(View view, ItemClickListener itemClickListener) {
            super(view, itemClickListener);
            nameView = view.findViewById(R.id.textview_langname);
            selectView = view.findViewById(R.id.imageview_select);
            selectView.setOnClickListener(this);
        }

        @Override
        public void onPayload(int event, int id, Object result) {
            // Event 3 matches the code sent from onClick, so the result must be a Boolean
            // selection flag; any other event is ignored.
            if (event == 3) {
                selectView.setSelected((Boolean) result);
            }
        }

        @Override
        public void bind(Object obj) {
            String lang = (String) obj;
            item = lang;
            nameView.setText(getStringId(lang));
        }

        /**
         * The empty string and any unrecognised name both map to the follow-system label, so
         * "French" would show the same text as "".
         */
        protected int getStringId(String lang) {
            switch (lang) {
                case "":
                    return R.string.setlanguage_follow_system;
                case "Chinese":
                    return R.string.setlanguage_lang_zh;
                case "English":
                    return R.string.setlanguage_lang_en;
                default:
                    return R.string.setlanguage_follow_system;
            }
        }

        @Override
        public void onClick(View v) {
            // The icon is marked selected at once, without waiting for a payload; this holder
            // never clears the flag itself, and only an event-3 payload carrying false does.
            if (v == selectView) {
                dispatchClick(3);
                selectView.setSelected(true);
            } else {
                dispatchClick(1);
            }
        }
    }
}
