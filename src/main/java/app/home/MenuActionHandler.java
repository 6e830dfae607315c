package app.home;

import android.content.Intent;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.vip.VipCenterActivity;
import com.brivanix.kuaibao.web.WebViewActivity;

import app.menu.MenuItem;
import app.recycler.ItemClickListener;
import app.ui.base.UrlTokens;

/**
 * The Home tab's VIP popup: the VIP centre, or inviting friends for VIP days.
 */
public class MenuActionHandler implements ItemClickListener {
    public final HomeFragment fragment;

    public MenuActionHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        if (!(data instanceof MenuItem) || fragment.getContext() == null) {
            return;
        }
        int title = ((MenuItem) data).titleRes;
        if (title == R.string.vip_center) {
            fragment.startActivity(new Intent(fragment.getContext(), VipCenterActivity.class));
        } else if (title == R.string.vip_invite) {
            // The invite page in the web view (its JS bridge shares it); a share earns VIP days (credit, bus 320).
            fragment.startActivity(new Intent(fragment.getContext(), WebViewActivity.class)
                    .putExtra(UrlTokens.urlToken, "https://www.app-site.example/vip_invite.html").putExtra("credit", true));
        }
    }
}
