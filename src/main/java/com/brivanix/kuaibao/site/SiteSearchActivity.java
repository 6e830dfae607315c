/*
 * Finds a place for a new site, either by keyword suggestions within the user's city or through a
 * map screen, and returns it to the caller as a SiteInfo. The city comes from the cached location;
 * if that has none, it is looked up by reverse geocoding. Both the geocoder and the suggestion
 * client are created lazily with geoSearch as their listener, and geoSearch reports back to
 * onGeocodeResult. Picking a suggestion, or getting a result from the map screen, ends this
 * activity with RESULT_OK.
 */
package com.brivanix.kuaibao.site;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.brivanix.kuaibao.R;

import app.data.Address;
import app.data.GeocodeResult;
import app.data.LocationInfo;
import app.data.SiteInfo;
import app.data.UserInfo;
import app.search.GeoResultListener;
import app.search.GeoSearchHelper;
import app.im.session.SessionManager;
import app.recycler.ItemClickListener;
import app.site.ui.AddressListAdapter;
import app.ui.base.BaseActivity;

import java.util.Locale;

public class SiteSearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        GeoResultListener, ItemClickListener {
    /**
     * Built with this activity as its GeoResultListener and registered as the listener on both
     * search clients, so every search result comes back through onGeocodeResult.
     */
    public final GeoSearchHelper geoSearch;
    /**
     * Starts as the cached location's city. It may be filled in later by a reverse-geocode result,
     * and stays null if neither gives one.
     */
    public String city;
    public AddressListAdapter resultAdapter;

    public SiteSearchActivity() {
        Locale.getDefault();
        geoSearch = new GeoSearchHelper(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_search);
        findViewById(R.id.back).setOnClickListener(this);
        ((EditText) findViewById(R.id.edit_name)).setOnEditorActionListener(this);
        findViewById(R.id.search_map).setOnClickListener(this);

        // The location is cached under the key UserInfo.currentUid. If none is cached, no lookup
        // runs and keyword searches pass an empty city.
        LocationInfo loc = SessionManager.locationCache.get(UserInfo.currentUid);
        if (loc != null) {
            if (TextUtils.isEmpty(city = loc.city)) {
                // look up the city of the cached location
                if (geoSearch.geoCoder == null) {
                    (geoSearch.geoCoder = GeoCoder.newInstance()).setOnGetGeoCodeResultListener(geoSearch);
                }
                // Runs only when the cached city is empty. The answer comes back to
                // onGeocodeResult with a non-zero type and sets city.
                geoSearch.geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(loc.latitude, loc.longitude)));
            }
        }

        RecyclerView listView = findViewById(R.id.list);
        resultAdapter = new AddressListAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listView.setAdapter(resultAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_map) {
            startActivityForResult(new Intent(this, MapSearchActivity.class), 1000);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from the map screen is passed through unchanged as this screen's own result.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each client exists only if it was used, so each one is destroyed only when it was
        // created.
        SuggestionSearch suggestionSearch = geoSearch.suggestionSearch;
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        GeoCoder geoCoder = geoSearch.geoCoder;
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final String keyword = v.getText().toString().trim();
        // An empty or all-blank keyword returns false and starts no search.
        if (keyword.length() == 0) {
            return false;
        }

        final String city = this.city;
        resultAdapter.clear();
        if (geoSearch.suggestionSearch == null) {
            (geoSearch.suggestionSearch = SuggestionSearch.newInstance()).setOnGetSuggestionResultListener(geoSearch);
        }
        // With no known city the suggestion search gets an empty string instead of null.
        geoSearch.suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                .city(city == null ? "" : city).keyword(keyword));
        return true;
    }

    @Override
    public void onGeocodeResult(int type, GeocodeResult result, Object data) {
        // Type 0 is an address suggestion and is appended only when its site is not null. Any
        // other type carries a city, which replaces the current one only when it is not null.
        if (type == 0) {
            String site = result.site;
            if (site != null) {
                Address address = new Address(result.latitude, result.longitude,
                        result.city, site, result.district);
                int size = resultAdapter.items.size();
                resultAdapter.items.add(address);
                resultAdapter.notifyItemInserted(size);
            }
        } else {
            String city = result.city;
            if (city != null) {
                this.city = city;
            }
        }
    }

    @Override
    public void onItemClick(int action, int position, Object data) {
        if (data instanceof Address) {
            Address address = (Address) data;
            // The new entry has addr 1, the value for which SiteListActivity's delete removes the
            // row instead of clearing it.
            SiteInfo site = new SiteInfo(1, UserInfo.currentUid);
            site.type = 0;
            // The coordinates are stored longitude first, then latitude.
            site.coordinates = new Double[]{address.longitude,address.latitude};
            // City, district and address are joined with no separator, so "A", "B" and "C" give
            // "ABC"; alias keeps only the address part.
            site.site = address.city + address.district + address.address;
            site.alias = address.address;
            setResult(RESULT_OK, new Intent().putExtra("data", site));
            finish();
        }
    }
}
