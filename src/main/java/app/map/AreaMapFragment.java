/*
 * Shows a Baidu map centred on a user's cached location, with a translucent circle and a radius
 * label window that follow the map centre. onViewCreated builds the circle and the info window,
 * then applies the stored area through showArea. Map clicks and camera moves both re-centre the
 * circle and the window. The callbacks share mapView, circle and infoWindow, which are set in
 * onCreateView and onViewCreated and cleared in onDestroyView.
 */
package app.map;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapsdkplatform.comapi.util.CoordTrans;
import com.brivanix.kuaibao.R;

import app.im.session.SessionManager;
import app.ui.base.BaseFragment;
import app.data.AreaInfo;
import app.data.LocationInfo;

import java.util.Locale;

public class AreaMapFragment extends BaseFragment {
    public TextureMapView mapView;
    public InfoWindow infoWindow;
    public Circle circle;

    public String uid;
    public final Handler handler = new Handler();
    public static final int DEFAULT_TYPE = 0;

    // 设置中心和范围
    public AreaInfo area = new AreaInfo();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The map view is built in code, not inflated, and this fragment's lifecycle callbacks
        // pass the SDK lifecycle on to it.
        mapView = new TextureMapView(layoutInflater.getContext());
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
        }
        circle = null;
        infoWindow = null;
        // Drops runnables queued by onMapStatusChange, which would otherwise run after circle and
        // infoWindow have been set to null.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView.onCreate(view.getContext(), savedInstanceState);

        // Without arguments, uid stays null and is still used as the cache key below.
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
        }

        LatLng ptCenter;
        LocationInfo locationInfo = SessionManager.locationCache.get(uid);
        if (locationInfo != null) {
            ptCenter = new LatLng(locationInfo.latitude, locationInfo.longitude);
        } else {
            // With no cached location the overlays start at 0,0, and the camera is not animated
            // there further down.
            ptCenter = new LatLng(0, 0);
        }

        final BaiduMap map = mapView.getMap();
        map.setMapType(MapSettings.getMapType());
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(15));

        // Inflated with no parent because the InfoWindow holds it. updateRadiusLabel casts this
        // view to TextView, so the layout root must be one.
        View area = getLayoutInflater().inflate(R.layout.area_info, null, false);

        // circle set up here
        circle = (Circle) map.addOverlay(new CircleOptions()
                .radius(500)
                .center(ptCenter)
                .fillColor(0x336334FB));

        // The vertical offset is 21 dp in pixels, so a density of 2.0 gives 42 px, which lifts the
        // window above its anchor point.
        infoWindow = new InfoWindow(area, ptCenter, (int) (getResources().getDisplayMetrics().density * 21.0f));
        map.showInfoWindow(infoWindow);

        if (locationInfo != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptCenter);
            map.animateMapStatus(u);
        }
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                map.animateMapStatus(u);
                circle.setCenter(latLng);
                infoWindow.setPosition(latLng);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(final MapStatus mapStatus) {
                // Each camera change queues one re-centring on the handler's thread instead of
                // changing the overlays inside the SDK callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        circle.setCenter(mapStatus.target);
                        infoWindow.setPosition(mapStatus.target);
                    }
                });
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });
        showArea(this.area);
    }

    /**
     * Stores the area even while mapView is null, so onViewCreated can apply it later. Type -1
     * only stores it and moves nothing.
     */
    public void showArea(AreaInfo area) {
        this.area = area;
        if (mapView != null && area.type != -1) {
            LatLng latLng = new LatLng(area.latitude, area.longitude);
            // type 1 holds WGS84 coordinates; convert them once and mark as converted
            if (area.type == 1) {
                latLng = CoordTrans.wgsToBaidu(latLng);
                latLng = CoordTrans.baiduToGcj(latLng);
                area.type = 0;
            }
            BaiduMap map = mapView.getMap();
            // The camera, the window and the circle all move to the same point. The circle radius
            // is in metres, and the label shows it in kilometres.
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
            infoWindow.setPosition(latLng);
            circle.setCenter(latLng);
            circle.setRadius(area.radius);
            updateRadiusLabel(area.radius);
        }
    }

    public final void updateRadiusLabel(int radius) {
        TextView tv = (TextView) infoWindow.getView();
        // Locale.ROOT keeps a dot as the decimal mark, so 1500 becomes "1.5km" and 500 becomes
        // "0.5km".
        tv.setText(String.format(Locale.ROOT, "%.1fkm", radius / 1000.0f));
        infoWindow.setView(tv);
    }
}
