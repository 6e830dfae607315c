package app.map.ui;

import android.content.Intent;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.brivanix.kuaibao.site.SiteListActivity;

import app.data.UserInfo;
import app.recycler.ItemClickListener;

/**
 * The map tab's "+" popup: an item's string id says what it does (place settings of the current
 * user, or scanning a QR code to add a member).
 */
public class MenuClickListener implements ItemClickListener {
    public final MapFragment fragment;

    public MenuClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        if (!(data instanceof Integer) || fragment.getContext() == null) {
            return;
        }
        int id = (Integer) data;
        if (id == R.string.site_setting) {
            fragment.startActivity(new Intent(fragment.getContext(), SiteListActivity.class).putExtra("uid", UserInfo.currentUid));
        } else if (id == R.string.scan_qr_code) {
            fragment.startActivity(new Intent(fragment.getContext(), QRScanJoinActivity.class).putExtra("title", R.string.add_member));
        }
    }
}
