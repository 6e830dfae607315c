package app.search;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;

import app.data.GeocodeResult;

/**
 * Holds the Baidu geocoder and suggestion search its owner creates, and turns their answers into
 * GeocodeResults for the owner: each suggestion with a point as type 0 (site = the suggestion's
 * name), a reverse geocode as type 1 (site = the address).
 */
public class GeoSearchHelper implements OnGetGeoCoderResultListener, OnGetSuggestionResultListener {
    public final GeoResultListener listener;
    public GeoCoder geoCoder;
    public SuggestionSearch suggestionSearch;

    public GeoSearchHelper(GeoResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getLocation() == null) {
            return;
        }
        ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
        GeocodeResult geo = new GeocodeResult(1, result.getLocation().latitude, result.getLocation().longitude,
                detail.countryName, detail.province, detail.city, detail.district);
        geo.street = detail.street;
        geo.streetNo = detail.streetNumber;
        geo.site = result.getAddress();
        listener.onGeocodeResult(1, geo, null);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        if (result == null || result.getAllSuggestions() == null) {
            return;
        }
        for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
            if (info.pt != null) {
                GeocodeResult geo = new GeocodeResult(0, info.pt.latitude, info.pt.longitude, null, null, info.city, info.district);
                geo.site = info.key;
                listener.onGeocodeResult(0, geo, info);
            }
        }
    }
}
