/*
 * Adapts a flat list of Country items into two kinds of rows: non-clickable letter headers, and
 * country rows showing the name with its dialling prefix.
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
import app.data.Country;

public class CountryAdapter extends BaseListAdapter {

    public CountryAdapter(ItemClickListener listener) {
        super(listener);
    }

    // Section headers carry no phone zone
    @Override
    public int getItemViewType(int position) {
        Country country = (Country) items.get(position);
        // Headers get view type 2 and countries type 1; onCreateViewHolder treats every type other
        // than 1 as a header.
        return country.phoneZone == 0 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? new CountryViewHolder(inflate(parent, R.layout.country_info), this) : new SectionViewHolder(inflate(parent, R.layout.country_section), this);
    }

    public static class SectionViewHolder extends BaseViewHolder {

        public SectionViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            // Header rows are made non-clickable, unlike country rows.
            itemView.setClickable(false);
        }

        @Override
        public void bind(Object item) {
            Country country = (Country) item;
            this.item = country;
            ((TextView) itemView).setText(country.displayName);
        }
    }

    public static class CountryViewHolder extends BaseViewHolder {

        public CountryViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
        }

        @Override
        public void bind(Object item) {
            Country country = (Country) item;
            this.item = country;
            ((TextView) itemView).setText(country.displayName + "    +" + country.phoneZone);
        }
    }
}
