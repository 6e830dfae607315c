/*
 * Lets the user place a marker on a Baidu map and turns its position into an address for a
 * SiteInfo. The map view is created in code and gets the fragment's lifecycle calls. onViewCreated
 * reads the site from the "data" argument, centres on its coordinates or the member's cached
 * location, and adds a draggable marker. Map taps and camera moves keep the marker at the map
 * centre. reverseGeocodeCenter saves the marker's coordinates, starts a reverse geocode and shows
 * a waiting dialog. The geocoder listener reports the address with dispatchResult only while that
 * dialog is still open.
 */
package app.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;
import app.dialog.NoticeDialog;
import app.im.session.SessionManager;
import app.data.LocationInfo;
import app.data.SiteInfo;
import app.util.sys.AppUtils;

public class SitePickerFragment extends BaseFragment {
    public static final int DEFAULT_SITE = 0;

    public TextureMapView mapView;
    public GeoCoder geoCoder;
    public Marker marker;
    public Dialog waitDialog;
    public SiteInfo site;
    public final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextureMapView(inflater.getContext());
        // -1 is MATCH_PARENT, so the map fills its container.
        mapView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        geoCoder.destroy();
        // Drops any marker moves still queued from onMapStatusChange so none run after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        mapView.onCreate(view.getContext(), savedInstance);

        Bundle args = getArguments();
        if (args != null) {
            site = (SiteInfo) args.getSerializable("data");
        }

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A null waitDialog means the user left the waiting dialog, so a late result is
                // dropped.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                    if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        // On success only the address is written; the coordinates were stored
                        // before the request in reverseGeocodeCenter.
                        site.site = reverseGeoCodeResult.getAddress();
                        dispatchResult(108, DEFAULT_SITE, site);
                    } else {
                        AppUtils.showToast(R.string.site_not_found);
                    }
                }
            }
        });

        BaiduMap baiduMap = mapView.getMap();
        baiduMap.setMapType(MapSettings.getMapType());
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));

        LatLng center;
        // Coordinates are stored longitude first, so index 1 is the latitude passed to LatLng.
        if (site.coordinates != null && site.coordinates.length == 2) {
            center = new LatLng(site.coordinates[1], site.coordinates[0]);
        } else {
            // With no stored coordinates, the member's cached location fills in the site's
            // coordinates, type and address. With no cached location either, the map centres on
            // 0,0.
            LocationInfo info = SessionManager.locationCache.get(site.uid);
            if (info != null) {
                center = new LatLng(info.latitude, info.longitude);
                site.coordinates = new Double[]{info.longitude, info.latitude};
                site.type = info.type;
                site.site = info.site;
            } else {
                center = new LatLng(0.0d, 0.0d);
            }
        }

        // A type of -1 leaves the camera where it is rather than moving to the centre.
        if (site.type != -1) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));
        }

        MarkerOptions ooA = new MarkerOptions();
        // add marker overlay
        Context context = getContext();
        // The icon is a square 78 dp wide, 156 px at density 2, with a translucent circle of
        // radius 78 px.
        int angle = (int) (context.getResources().getDisplayMetrics().density * 78.0f);
        Bitmap bitmap = Bitmap.createBitmap(angle, angle, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        int r = angle / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x336334FB);
        canvas.drawCircle(r, r, r, paint);

        Drawable drawable = context.getDrawable(R.mipmap.site_custom);
        int width = drawable.getIntrinsicWidth(),
                height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        // Shifting the canvas puts the site icon in the middle of the circle whatever its
        // intrinsic size.
        canvas.translate(r - width / 2.0f, r - height / 2.0f);
        drawable.draw(canvas);


        marker = (Marker) baiduMap.addOverlay(ooA.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).draggable(true).position(center));

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                marker.setPosition(latLng);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            }


            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }

        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // The move is posted to the handler and runs after the callback returns; the
                // marker follows the camera target.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        marker.setPosition(mapStatus.target);
                    }
                });
            }


            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }


            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

            }

        });
    }

    /**
     * Must run after onViewCreated, which creates the marker and geocoder. The address arrives
     * through the listener set there.
     */
    public void reverseGeocodeCenter() {
        LatLng latLng = this.marker.getPosition();
        site.coordinates = new Double[]{latLng.longitude, latLng.latitude};
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(this.marker.getPosition()));

        NoticeDialog dialog = new NoticeDialog(getActivity());
        dialog.layoutRes = R.layout.dialog_waiting;
        dialog.setContentRes(R.string.wait_site_find);
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onButtonClick(int id) {
                // Button id -5 clears waitDialog, so the geocoder listener ignores the result when
                // it arrives.
                if (id == -5) {
                    waitDialog = null;
                }
            }
        };
        waitDialog = dialog.show();
    }
}
