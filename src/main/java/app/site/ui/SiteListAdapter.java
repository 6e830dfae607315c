/*
 * Recycler adapter for saved sites. Each row takes its icon and name from addr: 1 is custom and
 * uses the alias, 2 is home, 3 is office and 4 is school. The address line shows rsite, then site,
 * then a fixed label, depending on which are set. A long press reports click 2 to the listener and
 * consumes the press.
 */
package app.site.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.SiteInfo;

public class SiteListAdapter extends BaseListAdapter {

    public SiteListAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SiteViewHolder(inflate(parent, R.layout.site_list_item), this);
    }

    public static class SiteViewHolder extends BaseViewHolder implements View.OnLongClickListener {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView addressView;

        public SiteViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            addressView = (TextView) itemView.findViewById(R.id.address);

            // A long press anywhere on the row goes to onLongClick below.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bind(Object data) {
            final SiteInfo info = (SiteInfo) data;
            item = info;
            // With no address set, fixed sites show a placeholder label instead; a custom site
            // with no address shows no text.
            if (TextUtils.isEmpty(info.site)) {
                switch (info.addr) {
                    case 2:
                        addressView.setText(R.string.site_home);
                        break;
                    case 3:
                        addressView.setText(R.string.site_office);
                        break;
                    case 4:
                        addressView.setText(R.string.site_school);
                        break;
                    default:
                        // The text is cleared because rows are recycled, and otherwise the address
                        // of an earlier row would stay visible.
                        addressView.setText(null);
                        break;
                }
            } else {
                // When site is set, a non-empty rsite is shown in its place. For example, site "A"
                // with rsite "B" shows "B", while an empty site never shows rsite at all.
                addressView.setText(TextUtils.isEmpty(info.rsite) ? info.site : info.rsite);
            }

            // There is no default branch, so for addr outside 1 to 4 the icon and name views are
            // left as they were.
            switch (info.addr) {
                case 1:
                    iconView.setImageResource(R.mipmap.site_custom);
                    // Only custom sites show the stored alias; fixed sites use string resources
                    // whatever their alias holds.
                    nameView.setText(info.alias);
                    break;
                case 2:
                    iconView.setImageResource(R.mipmap.site_home);
                    nameView.setText(R.string.home);
                    break;
                case 3:
                    iconView.setImageResource(R.mipmap.site_office);
                    nameView.setText(R.string.office);
                    break;
                case 4:
                    iconView.setImageResource(R.mipmap.site_school);
                    nameView.setText(R.string.school);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            dispatchClick(2);
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }
    }
}
