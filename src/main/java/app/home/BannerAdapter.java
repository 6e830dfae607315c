/*
 * Supplies the pages of the home banner. Each row inflates an image layout. Its holder casts the
 * bound object to BannerItem, keeps it as the holder's item and shows its drawable. The adapter
 * passes itself to each holder as that holder's ItemClickListener.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class BannerAdapter extends BaseListAdapter {
    public BannerAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflate(parent, R.layout.item_image);
        return new BannerViewHolder(v, this);
    }


    public static class BannerViewHolder extends BaseViewHolder {
        public ImageView imageView;

        public BannerViewHolder(View itemView, ItemClickListener adapter) {
            super(itemView, adapter);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }

        @Override
        public void bind(Object v) {
            // Binding any object other than a BannerItem throws ClassCastException here.
            BannerItem item = (BannerItem) v;
            this.item = item;
            imageView.setImageResource(item.imageRes);
        }
    }
}
