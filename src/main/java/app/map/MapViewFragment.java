/*
 * Shows map markers for session members and for nearby case points, and puts case summaries into
 * the members' info windows. Lifecycle callbacks drive the map view, and it is resumed only after
 * its first layout with a non-zero size. Member markers are kept in namedMarkers by member key:
 * setAvatar creates or re-icons them, and onSiteSelected moves them. Case lookups start with
 * either a coordinate search or a region search, chosen in onGeocodeResult. Each result replaces
 * the previous case markers and rewrites the text inside the member's info window.
 */
package app.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.brivanix.kuaibao.R;

import app.data.CaseInfo;
import app.data.GeocodeResult;
import app.data.LocationInfo;
import app.data.UserInfo;
import app.data.VirusPoint;
import app.data.VirusResponse;
import app.search.GeoResultListener;
import app.search.GeoSearchHelper;
import app.im.session.SessionManager;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import app.support.FileLogger;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import util.text.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MapViewFragment extends MemberAvatarFragment implements GeoResultListener {
    /**
     * Member key to that member's avatar marker; info-window code finds a marker's key by scanning
     * this map by value.
     */
    public final HashMap<String, Marker> namedMarkers = new HashMap<>();
    /**
     * Case-point markers from the last nearby search, kept apart from member markers so they can
     * be cleared on their own.
     */
    public final ArrayList<Marker> virusMarkers = new ArrayList<>();
    /**
     * Keyed by the Marker objects in virusMarkers, each mapped to the data point it was drawn
     * from.
     */
    public final HashMap<Object,VirusPoint> markerData = new HashMap<>();
    public TextureMapView mapView;
    public GeoSearchHelper searcher;
    /**
     * Set on the first layout with positive width and height, and cleared in onDestroyView;
     * onResume checks it so the map is never resumed before it has an area.
     */
    public boolean mapReady;
    /**
     * Holds one pending case request in slot 0, which reset disposes together with the rest.
     */
    public final DisposableHolder taskRunner = new DisposableHolder(1);

    @Override
    public void refreshMap() {
        if (mapView != null) {
            mapView.getMap().setMapType(MapSettings.getMapType());
        }
    }


    @Override
    public boolean onTouchMapEvent(MotionEvent event) {
        // Returns false when the view has been destroyed, so callers treat the touch as unhandled.
        return mapView != null && mapView.dispatchTouchEvent(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated, and sized to fill the container; the remaining map
        // setup waits for onViewCreated.
        mapView = new TextureMapView(inflater.getContext());
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed before the reference is cleared; later null checks such as the
        // one in refreshMap rely on that order.
        mapView.onDestroy();
        mapView = null;
        GeoSearchHelper searcher = this.searcher;
        SuggestionSearch suggestionSearch = searcher.suggestionSearch;
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        GeoCoder geoCoder = searcher.geoCoder;
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        this.searcher = null;
        // Resetting the flag makes a recreated view wait for its own first sized layout before the
        // map resumes.
        mapReady = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapReady) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map view's onCreate must run before getMap and listener setup below.
        mapView.onCreate(view.getContext(), savedInstanceState);
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The size check skips the zero-size layout passes; the flag makes the resume
                // happen only once for each view.
                if (right > left && bottom > top && !mapReady) {
                    mapReady = true;
                    mapView.onResume();
                }
            }
        });
        Locale locale= Locale.ENGLISH;
        searcher = new GeoSearchHelper(this);
        BaiduMap map = mapView.getMap();
        if (mapView!=null)
              mapView.getMap().setMapType(MapSettings.getMapType());
        // Opens at zoom level 18 until a member marker recenters the camera.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
        map.setMapStatus(msu);
        map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // All info windows are collapsed first, so at most one stays open; returning true
                // consumes the click.
                resetInfoWindows(MapViewFragment.this);
                showMarkerInfo(marker);
                return true;
            }
        });
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
               // A tap on empty map removes the case-point markers from the map and closes every
               // info window.
               for(Marker pointMarker : virusMarkers)
                   removeMarker(pointMarker);
               resetInfoWindows(MapViewFragment.this);
            }
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        // Members delivered before the view existed are applied only now, once the map and its
        // listeners exist.
        if (pendingMembers != null) {
            setMembers(pendingMembers);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Cancels the outstanding case request first, so a late result cannot redraw markers after
        // the clear.
        taskRunner.disposeAll();
        for (Marker marker : namedMarkers.values()) {
            removeMarker(marker);
        }
        namedMarkers.clear();
        for(Marker pointMarker : virusMarkers)
            removeMarker(pointMarker);
        virusMarkers.clear();
    }

    @Override
    public void removeMember(String key) {
        // Reloads the avatar rather than dropping the marker; the marker itself goes in
        // onMemberRemoved.
        loadAvatar(key);
    }
    @Override
    public void onMemberRemoved(String key) {
        // removeMarker accepts null, so an unknown key does nothing.
        removeMarker(namedMarkers.remove(key));
    }

    @Override
    public void onMemberClick(String key) {
        Marker marker = namedMarkers.get(key);
        if (marker != null) {
            // Raises the marker above overlapping ones before the camera pans to it; a member with
            // no marker gets a toast instead.
            marker.setToTop();
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
        } else {
            AppUtils.showToast(R.string.location_none);
        }
    }
    public final void removeMarker(Marker marker) {
        if (marker != null) {
            marker.remove();
            marker.hideInfoWindow();
        }
    }
    @Override
    public void setAvatar(String key, Bitmap avatar) {
        Marker marker = namedMarkers.get(key);
        if (marker != null) {
            // A marker whose info window is enabled keeps the enlarged avatar (scaleAvatar with
            // true); otherwise the raw bitmap is used.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(marker.isInfoWindowEnabled() ? scaleAvatar(avatar, true) : avatar));
            return;
        }

        LocationInfo location = SessionManager.locationCache.get(key);
        if (location == null) {
            // No cached location yet: the key is remembered, and onSiteSelected calls loadAvatar
            // again when a position arrives.
            loadedAvatars.add(key);
            return;
        }

        LatLng position = new LatLng(location.latitude, location.longitude);
        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(avatar)).position(position);
        BaiduMap map = mapView.getMap();

        marker = (Marker) mapView.getMap().addOverlay(options);
        updateInfoWindow(marker, location);


       namedMarkers.put(key, marker);

        boolean isSelf = UserInfo.currentUid.equals(key);
        // Only the first marker placed moves the camera, because dirty is then set; the current
        // user's marker always recenters, is raised and opens its info window.
        if (!dirty || isSelf) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(options.getPosition()));

            dirty = true;

            if (isSelf) {
                marker.setToTop();
                showMarkerInfo(marker);
            }
        }
    }

    public final void showMarkerInfo(Marker marker) {
        InfoWindow infoWindow = marker.getInfoWindow();
        View infoView;
        if (infoWindow == null) {
            // First open: the info layout is inflated and placed above the marker at 1.3 avatar
            // heights, for example -130 pixels when avatarHeight is 100.
            infoView = getLayoutInflater().inflate(R.layout.move_state_info, (ViewGroup) this.getView(), false);
            infoWindow = new InfoWindow(infoView, marker.getPosition(), -(int) (avatarHeight * 1.3f));
        } else {
            infoView = infoWindow.getView();
            infoWindow.setPosition(marker.getPosition());
        }

        // Finds the member key by reverse lookup to read its cached speed; speed 0 is shown when
        // no location is cached.
        for (String key : namedMarkers.keySet()) {
            if (namedMarkers.get(key) == marker) {
                LocationInfo location = SessionManager.locationCache.get(key);
                showSpeed(infoView, location != null ? location.speed : 0);
                break;
            }
        }

        marker.showInfoWindow(infoWindow);

        BitmapDescriptor icon = marker.getIcon();
        if (icon != null) {
            Bitmap bitmap = icon.getBitmap();
            if (bitmap != null) {
                // Swaps in the enlarged avatar while the window is open; resetInfoWindows later
                // swaps it back with scaleAvatar(..., false).
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaleAvatar(bitmap, true)));
            }
        }
    }

    @Override
    public boolean onSiteSelected(String key, LocationInfo site) {
        Marker marker = namedMarkers.get(key);
        if (marker != null) {
            LatLng position = new LatLng(site.latitude, site.longitude);
            marker.setPosition(position);
            updateInfoWindow(marker, site);
            // The camera follows only the first position seen, like setAvatar, unless dirty has
            // already been set elsewhere.
            if (!dirty) {
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
                dirty = true;
            }
            return true;
        } else if (loadedAvatars.remove(key)) {
            loadAvatar(key);
        }
        return false;
    }

    public final void updateInfoWindow(Marker marker, LocationInfo location) {
        // Markers without an enabled info window, and markers whose window was never created, are
        // left as they are.
        if (!marker.isInfoWindowEnabled()) {
            return;
        }

        InfoWindow infoWindow = marker.getInfoWindow();
        if (infoWindow != null) {
            infoWindow.setPosition(marker.getPosition());
            View view = infoWindow.getView();

            if (view != null) {
                showSpeed(view, location.speed);

                // The view is set again so the new speed shows in the displayed window.
                infoWindow.setView(view);
            }
        }
    }

    /**
     * Static, taking the fragment as an argument; it reverses showMarkerInfo for every member
     * marker with an info window and hides each case-point window.
     */
    public static void resetInfoWindows(MapViewFragment self) {
        for (String key : self.namedMarkers.keySet()) {
            Marker marker = self.namedMarkers.get(key);
            if (marker != null && marker.isInfoWindowEnabled()) {
                BitmapDescriptor descriptor = marker.getIcon();
                if (descriptor != null) {
                    Bitmap avatar = descriptor.getBitmap();
                    if (avatar != null) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(self.scaleAvatar(avatar, false)));
                    }
                }

                marker.hideInfoWindow();
            }
        }
        for(Marker pointMarker : self.virusMarkers)
            pointMarker.hideInfoWindow();
    }
    /**
     * Empties the data map and takes every virus marker off the map and out of virusMarkers.
     */
    public void clearVirusMarkers() {
        markerData.clear();
        for(Marker pointMarker : virusMarkers){
            removeMarker(pointMarker);
        }
        virusMarkers.clear();
    }
    @Override
    public void onGeocodeResult(int type, GeocodeResult result, Object o) {
        // No country: fall back to a nearby search around "lng,lat" with radius 30. China splits
        // again: Hong Kong, Taiwan and Macao, by English or Chinese name, use the region search;
        // the other provinces use the nearby search; all other countries use the region search.
        // For example, "中国" with "香港特别行政区" calls loadRegionVirus.
        if (TextUtils.isEmpty(result.country)) {
            loadNearbyVirus(pendingKey,result.longitude+","+result.latitude, 30);
        }
        else if("China".equals(result.country)||"中国".equals(result.country)){
            FileLogger.debug("aaa","GeoInfo: "+result.latitude+"  "+result.longitude);
            if("Hong Kong".equals(result.province)|| "Taiwan".equals(result.province)||"Macao".equals(result.province)
                    ||"台湾省".equals(result.province)
                    ||"香港特别行政区".equals(result.province)
                    ||"澳门特别行政区".equals(result.province)){
                loadRegionVirus(pendingKey,result.country,result.province,result.city);
            }else{
                loadNearbyVirus(pendingKey,result.longitude+","+result.latitude, 30);
            }
        }else{
            loadRegionVirus(pendingKey,result.country,result.province,result.city);
        }
    }
    /**
     * coord is "longitude,latitude". The key is stored in pendingKey so a later geocode callback
     * reports to the same member.
     */
    public void loadNearbyVirus(String key, String coord, long radius) {
        pendingKey=key;
        AuthFailedObserver observer = new AuthFailedObserver() {
			@Override
			public void onResult(int i, Object o) {
                VirusResponse response = (VirusResponse) o;
                // The finished request leaves slot 0 whatever the outcome. A null response keeps
                // the old markers; a disabled one clears them and draws nothing.
                taskRunner.dispose2(0);
                if (response!=null){
                	clearVirusMarkers();
                	if (!response.disabled){
						showVirusMarkers(key,response);
					}
               }
            }
        };
		// The observer is stored only after subscribing, in slot 0, which replaces any earlier
		// request there.
		ApiClient.applySchedulers(ApiClient.api.nearbyCases(coord, radius)).subscribe(observer);
		taskRunner.set(0, observer);
    }
    public void loadRegionVirus(String key,String country, String privince,String city) {
        IntentUtils.appendAndLog(new StringBuilder().append("country: ").append(country).append("  ").append(privince).append("  "), city, "aaa");
        pendingKey=key;
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int i, Object o) {
                CaseInfo caseInfo = (CaseInfo) o;
                // Same slot handling as loadNearbyVirus; here the result only fills the
                // info-window text, after the old case markers are cleared.
                taskRunner.dispose2(0);
                if (caseInfo!=null){
                	clearVirusMarkers();
                	if (!caseInfo.disabled){
						showVirusTips(key,caseInfo);
					}
                }
            }
        };
        ApiClient.applySchedulers(ApiClient.api.regionCases(country,privince,city)).subscribe(observer);
        taskRunner.set(0, observer);
    }
    private void showVirusMarkers(String key,VirusResponse result) {
       if (result.size>0) {
            LatLng position = null;
			// Iterates result.size entries of data. Element 1 of coordinates becomes the LatLng
			// latitude and element 0 the longitude, the same reading used for the distance below.
			for (int i = 0; i < result.size; i++) {
				double lat_coord = Double.parseDouble(result.data.get(i).coordinates.get(0));
				double lng_coord = Double.parseDouble(result.data.get(i).coordinates.get(1));
				 position = new LatLng(lng_coord, lat_coord);
				BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.img_cov);
				MarkerOptions options = new MarkerOptions().position(position).icon(descriptor);
				Marker marker = (Marker) mapView.getMap().addOverlay(options);
				virusMarkers.add(marker);
				markerData.put(marker, result.data.get(i));
			}
		}
        // The markers are drawn even when the member has no marker; only the info-window summary
        // needs one.
        Marker markerInfo = namedMarkers.get(key);
        if (markerInfo == null)
            return;
        InfoWindow infoWindow = markerInfo.getInfoWindow();
        if (infoWindow != null) {
            View infoView = infoWindow.getView();
            TextView tvVirus= infoView.findViewById( R.id.tv_vitrus);
            tvVirus.setVisibility(View.VISIBLE);
            int size = result.size;
            if (size == 0) {
                tvVirus.setText(getResources().getString(R.string.virus_info_no));
            } else {
                double firstLng = Double.parseDouble(result.data.get(0).coordinates.get(0));
                double firstLat = Double.parseDouble(result.data.get(0).coordinates.get(1));
                // result.location is split at its first comma into "lng,lat", e.g. "116.4,39.9"
                // gives 116.4 and 39.9.
                int comma = AppUtils.nthIndexOf(result.location, 1, ",");
                double selfLng = Double.parseDouble(result.location.substring(0, comma));
                double distance = core.chat.ChatHelper.distance(firstLat, firstLng, Double.parseDouble(result.location.substring(comma + 1)), selfLng);
                String virus;
                // Above 1000 the kilometre string receives distance/1000 (2500 gives 2.5);
                // otherwise the metre string receives the truncated value (800.7 gives 800).
                if (distance > 1000.0) {
                    virus = getResources().getString(R.string.virus_info_have_KM, size, result.data.get(0).addr, distance / 1000.0);
                } else {
                    virus = getResources().getString(R.string.virus_info_have_M, size, result.data.get(0).addr, (long) distance);
                }
                SpannableStringBuilder style=new SpannableStringBuilder(virus);
                int countStart = AppUtils.nthIndexOf(virus, 1, String.valueOf(size));
                // a match before index 6 is skipped in favour of the second occurrence
                if (countStart < 6) {
                    countStart = AppUtils.nthIndexOf(virus, 2, String.valueOf(size));
                }
                int countEnd = IntentUtils.spanEnd(size, countStart);
                // The address span runs from the address's first match to the end of the text.
                int addrStart = AppUtils.nthIndexOf(virus, 1, result.data.get(0).addr);
                int addrEnd = virus.length();
                int color = getResources().getColor(R.color.textMain2);
                style.setSpan(new ForegroundColorSpan(color), countStart, countEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), addrStart, addrEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvVirus.setText(style);
            }
            // Re-set only while the window is enabled, so a shown window picks up the new text.
            if (markerInfo.isInfoWindowEnabled()) {
                infoWindow.setView(infoView);
            }
        }

    }
    private void showVirusTips(String key,CaseInfo caseInfo) {
        // Nothing happens when the member has no marker or no created info window.
        Marker markerInfo = namedMarkers.get(key);
        if (markerInfo==null)
            return;
        InfoWindow infoWindow = markerInfo.getInfoWindow();
        if (infoWindow != null) {
              View infoView = infoWindow.getView();
              TextView tvVirus= infoView.findViewById( R.id.tv_vitrus);
              // Chooses a template by how deep the caseInfo.next chain goes: three levels, two, or
              // the top level only. With an empty top-level name the text view is left untouched.
              if (!TextUtils.isEmpty(caseInfo.name)&& caseInfo.next!=null&& caseInfo.next.next!=null){
              String  virus = getResources().getString(R.string.virus_info, caseInfo.name,caseInfo.next.name,caseInfo.next.next.name,caseInfo.certain,caseInfo.next.certain, caseInfo.next.next.certain);
              SpannableStringBuilder style=new SpannableStringBuilder(virus);
              // Each name is colored from its first match in the formatted text, and each count
              // from the first match of its decimal string.
              int selectStart=AppUtils.nthIndexOf(virus, 1,caseInfo.name);
              int selectEnd = selectStart + caseInfo.name.length();
              int  startLevel2=AppUtils.nthIndexOf(virus, 1,caseInfo.next.name);
              int endLevel2=startLevel2+caseInfo.next.name.length();
                int  startLevel3=AppUtils.nthIndexOf(virus, 1,caseInfo.next.next.name);
                int endLevel3=startLevel3+caseInfo.next.next.name.length();
                int selectStart1 =  AppUtils.nthIndexOf(virus, 1,String.valueOf(caseInfo.certain));
              int selectEnd1 =  IntentUtils.spanEnd(caseInfo.certain,selectStart1);
              int selectStart2 =  AppUtils.nthIndexOf(virus, 1,String.valueOf(caseInfo.next.certain));
              int selectEnd2 =  IntentUtils.spanEnd(caseInfo.next.certain,selectStart2);
                int selectStart3 =  AppUtils.nthIndexOf(virus, 1,String.valueOf(caseInfo.next.next.certain));
                int selectEnd3 =  IntentUtils.spanEnd(caseInfo.next.next.certain,selectStart3);
              int color =  getResources().getColor(R.color.textMain2);
              style.setSpan(new ForegroundColorSpan(color), selectStart, selectEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), startLevel2, endLevel2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), startLevel3, endLevel3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
              style.setSpan(new ForegroundColorSpan(color), selectStart1, selectEnd1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), selectStart2, selectEnd2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), selectStart3, selectEnd3,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
              tvVirus.setText(style);
              tvVirus.setVisibility(View.VISIBLE);
              tvVirus.setText(style);}
              else if (!TextUtils.isEmpty(caseInfo.name)&& caseInfo.next!=null){
                  // Two-level template: same coloring, without the third level.
                  String  virus = getResources().getString(R.string.virus_info_privince, caseInfo.name,caseInfo.next.name,caseInfo.certain,caseInfo.next.certain);
                  SpannableStringBuilder style=new SpannableStringBuilder(virus);
                  int selectStart=AppUtils.nthIndexOf(virus, 1,caseInfo.name);
                  int selectEnd = selectStart + caseInfo.name.length();
                  int  startLevel2=AppUtils.nthIndexOf(virus, 1,caseInfo.next.name);
                  int endLevel2=startLevel2+caseInfo.next.name.length();
                  int selectStart1 =  AppUtils.nthIndexOf(virus, 1,String.valueOf(caseInfo.certain));
                  int selectEnd1 =  IntentUtils.spanEnd(caseInfo.certain,selectStart1);
                  int selectStart2 =  AppUtils.nthIndexOf(virus, 1,String.valueOf(caseInfo.next.certain));
                  int selectEnd2 =  IntentUtils.spanEnd(caseInfo.next.certain,selectStart2);
                  int color =  getResources().getColor(R.color.textMain2);
                  style.setSpan(new ForegroundColorSpan(color), selectStart, selectEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  style.setSpan(new ForegroundColorSpan(color), startLevel2, endLevel2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  style.setSpan(new ForegroundColorSpan(color), selectStart1, selectEnd1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  style.setSpan(new ForegroundColorSpan(color), selectStart2, selectEnd2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  tvVirus.setVisibility(View.VISIBLE);
                  tvVirus.setText(style);
              }else if (!TextUtils.isEmpty(caseInfo.name)){
                  // Top level only: the name and its count are colored.
                  String  virus = getResources().getString(R.string.other_virus_info, caseInfo.name,caseInfo.certain);
                  SpannableStringBuilder style=new SpannableStringBuilder(virus);
                  int selectStart=AppUtils.nthIndexOf(virus, 1,caseInfo.name);
                  int selectEnd = selectStart + caseInfo.name.length();
                  int selectStart1 =  AppUtils.nthIndexOf(virus, 1,String.valueOf(caseInfo.certain));
                  int selectEnd1 =  IntentUtils.spanEnd(caseInfo.certain,selectStart1);
                  int  color =  getResources().getColor(R.color.textMain2);
                  style.setSpan(new ForegroundColorSpan(color), selectStart, selectEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  style.setSpan(new ForegroundColorSpan(color), selectStart1, selectEnd1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                  tvVirus.setVisibility(View.VISIBLE);
                  tvVirus.setText(style);
              }

            // As in showVirusMarkers, the view is pushed back only for an enabled window.
            if (markerInfo.isInfoWindowEnabled()) {
                infoWindow.setView(infoView);
            }
        }
    }
}
