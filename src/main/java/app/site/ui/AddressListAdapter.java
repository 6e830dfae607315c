/*
 * Recycler adapter for a list of addresses. Each row shows an Address's address text and its
 * district in two text views. The holder keeps the bound Address as its item and sets no click
 * listeners of its own.
 */
package app.site.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.Address;

public class AddressListAdapter extends BaseListAdapter {

    public AddressListAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter passes itself as each holder's listener.
        return new AddressViewHolder(inflate(parent, R.layout.addr_list_item), this);
    }

    public static class AddressViewHolder extends BaseViewHolder {
        public final TextView addressView;
        public final TextView districtView;

        public AddressViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            addressView = (TextView) itemView.findViewById(R.id.address);
            districtView = (TextView) itemView.findViewById(R.id.district);
        }

        @Override
        public void bind(Object data) {
            Address address = (Address) data;
            // Storing the Address as the item keeps the holder's item matched to the row it
            // currently shows.
            item = address;
            addressView.setText(address.address);
            districtView.setText(address.district);
        }
    }
}
