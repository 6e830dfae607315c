/*
 * Edits a site passed in the "data" extra: its name, a free-text address and the marker position
 * on the map. On finish, an unchanged position saves at once. A moved marker first asks the map
 * fragment to reverse-geocode, and the save follows when onResult arrives with code 108. The
 * locate button centres the map on the cached own location; with none cached, it posts event 502
 * and a listener in slot 0 waits for event 10 about the current user. Saves use slot 1, and
 * onDestroy disposes both slots.
 */
package com.brivanix.kuaibao.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.brivanix.kuaibao.R;

import app.ui.base.DisposableHolder;
import app.im.session.SessionManager;
import app.dialog.WaitingDialog;
import app.event.BusEvent;
import app.event.EventBus;
import app.event.EventListener;
import app.site.SiteMatcher;
import app.map.SitePickerFragment;
import app.data.LocationInfo;
import app.data.SiteInfo;
import app.data.UserInfo;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.site.ui.BaseSiteActivity;
import app.util.sys.AppUtils;
import util.text.IntentUtils;
import io.reactivex.Observable;

public class SiteEditActivity extends BaseSiteActivity {

    public final DisposableHolder loader = new DisposableHolder(2);
    public EditText nameEdit;
    public EditText siteEdit;
    /**
     * Set while a locate request waits for a location event, and cleared on the first matching
     * event so later updates do not move the map.
     */
    public boolean locatePending;

    public final void saveSite() {
        DisposableHolder holder = loader;
        WaitingDialog dialog = new WaitingDialog(this);
        dialog.layoutRes = R.layout.dialog_waiting;
        dialog.setMessageRes(R.string.wait_save);
        Observable api = ApiClient.applySchedulers(ApiClient.api.saveSite(site));
        AuthFailedObserver o = new AuthFailedObserver() {
            @Override
            public void onResult(int what, Object obj) {
                SiteInfo updated = (SiteInfo) obj;
                // Slot 1 is released through dispose2 as soon as any reply arrives, success or
                // not.
                loader.dispose2(1);
                if (updated != null) {
                    SiteInfo old = site;
                    // For the current user's own site, a changed id posts 2042 and an unchanged id
                    // posts 2041. For another user's site, event 11 is posted only if that user
                    // has a cached location that SiteMatcher matches against the saved site.
                    if (UserInfo.currentUid.equals(old.uid)) {
                        if (old.id != updated.id) {
                            EventBus.instance.dispatch(new BusEvent(2042, updated));
                        } else {
                            EventBus.instance.dispatch(new BusEvent(2041, updated));
                        }
                    } else {
                        LocationInfo locationInfo = SessionManager.locationCache.get(updated.uid);
                        if (locationInfo != null && SiteMatcher.matches(updated, locationInfo)) {
                            EventBus.instance.dispatch(new BusEvent(11, updated.uid, locationInfo));
                        }
                    }
                    // On success the saved site goes back to the caller as "data" with RESULT_OK
                    // and the screen closes. A null reply keeps the screen open and shows a toast.
                    SiteEditActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("data", updated));
                    SiteEditActivity.this.finish();
                } else {
                    AppUtils.showToast(R.string.save_failed);
                }
            }
        };
        api.subscribe(o);
        dialog.subscription = o;
        dialog.show();
        holder.set(1, dialog);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object data) {
        if (requestCode == 108) {
            saveSite();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.option) {
            // The name is read and required only for addr 1; for every other addr the alias stays
            // as it was.
            if (site.addr == 1) {
                site.alias = IntentUtils.textOf(nameEdit);
                if (site.alias.isEmpty()) {
                    AppUtils.showToast(R.string.tips_site_name);
                    return;
                }
            }
            String sch = IntentUtils.textOf(siteEdit);
            // Assumes the map fragment and its marker exist by the time finish is tapped.
            LatLng location = mapFragment.marker.getPosition();
            double latitude = location.latitude;
            double longitude = location.longitude;
            Double coords[] = site.coordinates;
            double oldLatitude;
            double oldLongitude;
            // Stored coordinates are longitude then latitude. Without a valid pair, the marker
            // position counts as unchanged, so the site saves directly.
            if (coords != null && coords.length == 2) {
                oldLatitude = coords[1];
                oldLongitude = coords[0];
            } else {
                oldLongitude = longitude;
                oldLatitude = latitude;
            }
            // The address text is stored before either path, so both the direct save and the
            // geocode path carry it.
            site.rsite = sch;
            // Double.compare is an exact comparison, so any movement at all, however small, sends
            // the site through reverse-geocoding first.
            if (Double.compare(latitude, oldLatitude) == 0) {
                if (Double.compare(longitude, oldLongitude) == 0) {
                    saveSite();
                    return;
                }
            }
            mapFragment.reverseGeocodeCenter();
        } else if (id == R.id.locate) {
            LocationInfo layInfo = SessionManager.locationCache.get(UserInfo.currentUid);
            if (layInfo == null) {
                locatePending = true;
                // Event 502 goes out with no arguments; the listener registered in onCreate
                // completes the locate when the location arrives.
                EventBus.instance.dispatch(new BusEvent(502));
            } else {
                SitePickerFragment fragment = mapFragment;
                double latitude = layInfo.latitude;
                double longitude = layInfo.longitude;
                fragment.mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        site = (SiteInfo) getIntent().getSerializableExtra("data");
        if (site == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_site_edit);
        TextView option = (TextView) findViewById(R.id.option);
        option.setText(R.string.comm_finish);
        option.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.locate).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        // addr 2, 3 and 4 show fixed home, office and school names. Any other addr shows the
        // stored alias and enables the field.
        switch (site.addr) {
            case 2:
                nameEdit.setText(R.string.home);
                break;
            case 3:
                nameEdit.setText(R.string.office);
                break;
            case 4:
                nameEdit.setText(R.string.school);
                break;
            default:
                nameEdit.setText(site.alias);
                nameEdit.setEnabled(true);
                break;
        }
        siteEdit = (EditText) findViewById(R.id.edit_site);
        siteEdit.setText(site.rsite);
        // Kept in slot 0 and reacts only while a locate is pending and the event is 10 for the
        // current user. It then centres the map and fills the address field with the location's
        // site text.
        loader.set(0, new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                if (locatePending && event.what == 10 && UserInfo.currentUid.equals(event.arg1)) {
                    locatePending = false;
                    LocationInfo locationInfo = (LocationInfo) event.arg2;
                    SitePickerFragment fragment = mapFragment;
                    double latitude = locationInfo.latitude;
                    double longitude = locationInfo.longitude;
                    fragment.mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                    siteEdit.setText(locationInfo.site);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.disposeAll();
    }
}
