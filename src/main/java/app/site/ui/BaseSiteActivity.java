/*
 * Base class for site screens. When a site is set, it adds a SitePickerFragment to the map_view
 * container and passes the site in the arguments under "data". The fragment is created only inside
 * setContentView, so subclasses must assign site before calling it. If site is null, no map
 * fragment is added and mapFragment stays null. onResult does nothing at this level.
 */
package app.site.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;

import app.map.SitePickerFragment;
import app.ui.base.BaseActivity;
import app.ui.base.ResultListener;
import app.data.SiteInfo;

public abstract class BaseSiteActivity extends BaseActivity implements ResultListener {
    public SitePickerFragment mapFragment;
    public SiteInfo site;

    @Override
    public void onResult(int code, int result, Object data) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The super call must come first so that map_view exists in the inflated layout before the
        // transaction targets it.
        super.setContentView(layoutResID);
        SiteInfo site = this.site;
        if (site != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", site);
            SitePickerFragment fragment = new SitePickerFragment();
            fragment.setArguments(bundle);
            mapFragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.map_view, mapFragment);
            // commit runs later, so mapFragment is already assigned but its view is not ready yet
            // when setContentView returns.
            transaction.commit();
        }
    }
}
