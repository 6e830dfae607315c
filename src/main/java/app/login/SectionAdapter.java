/*
 * Shows SectionIndex items in a RecyclerView, one section_info view per item, with the section
 * name as its text.
 */
package app.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.client.core.model.SectionIndex;

public class SectionAdapter extends BaseListAdapter {
    public SectionAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The adapter passes itself as the holder's ItemClickListener.
        return new SectionViewHolder(inflate(viewGroup, R.layout.section_info), this);
    }

    public static class SectionViewHolder extends BaseViewHolder {
        public SectionViewHolder(View view, ItemClickListener itemClickListener) {
            super(view, itemClickListener);
        }

        @Override
        public void bind(Object obj) {
            // bind expects a SectionIndex and a section_info root that is a TextView; otherwise
            // the casts throw ClassCastException. The item is kept in the holder's item field.
            SectionIndex sectionItem = (SectionIndex) obj;
            this.item = sectionItem;
            ((TextView) this.itemView).setText(sectionItem.name);
        }
    }
}
