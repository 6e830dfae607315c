/*
 * Shows a recorded route, a geofence or a single location on a Baidu map inflated from a ViewStub.
 * The constructor inflates the map layout once and applies the saved map type and zoom 18. Each
 * showRoute call clears all overlays, draws the overlays for the chosen mode, then animates the
 * camera to the first point. The two marker helpers add plain resource icons or ready-made bitmaps
 * at a GeoPoint.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewStub;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.brivanix.kuaibao.R;

import app.image.AvatarLoader;
import app.data.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteMapController {
    public final TextureMapView mapView;
    public final BaiduMap baiduMap;

    /**
     * The stub can be inflated only once, so each stub needs its own controller.
     */
    public RouteMapController(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.map_view);
        mapView = (TextureMapView) viewStub.inflate();
        baiduMap = mapView.getMap();
        baiduMap.setMapType(MapSettings.getMapType());
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
    }

    public void addMarker(GeoPoint coord, int resId) {
        baiduMap.addOverlay(new MarkerOptions().position(new LatLng(coord.latitude, coord.longitude))
                .icon(BitmapDescriptorFactory.fromResource(resId)));
    }

    public void addBitmapMarker(GeoPoint coord, Bitmap bitmap) {
        baiduMap.addOverlay(new MarkerOptions().position(new LatLng(coord.latitude, coord.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    public void showRoute(List<GeoPoint> route, int mode) {
        // Clearing first means each call replaces the previous route. An empty list leaves the map
        // blank and the camera where it was.
        baiduMap.clear();
        Context context = mapView.getContext();
        int size = route.size();
        if (size > 0) {
            switch (mode) {
                // Two or more points get start and end markers, a two-colour polyline 2 dp wide
                // and spot markers on the points between; one point gets a single marker.
                case 0: // routes
                    if (size > 1) {
                        addBitmapMarker(route.get(0), AvatarLoader.getCachedBitmap(context, R.string.start, R.mipmap.img_map_start));
                        addBitmapMarker(route.get(size - 1), AvatarLoader.getCachedBitmap(context, R.string.end, R.mipmap.img_map_end));
                        List<Integer> colors = new ArrayList<>();
                        colors.add(0xFF6234FC);
                        colors.add(0xFFFA4275);
                        int width = (int) (2 * context.getResources().getDisplayMetrics().density);

                        List<LatLng> points = new ArrayList<>();
                        for (GeoPoint pt : route) {
                            points.add(new LatLng(pt.latitude, pt.longitude));
                        }
                        baiduMap.addOverlay(new PolylineOptions().points(points).colorsValues(colors).width(width));

                        // The loop covers indexes 1 to size-2; for three points only index 1 gets
                        // a spot.
                        if (size > 2) {
                            for (int i = 1; i < size - 1; i++) {
                                addMarker(route.get(i), R.mipmap.img_map_spot);
                            }
                        }
                    } else {
                        addMarker(route.get(0), R.mipmap.img_map_one);
                    }
                    break;
                // The first point is the centre and its radius field, cast to int, sizes a
                // translucent circle; any other points are ignored.
                case 1: // geofencing
                    GeoPoint center = route.get(0);
                    LatLng center2 = new LatLng(center.latitude, center.longitude);
                    baiduMap.addOverlay(new CircleOptions().center(center2).radius((int) center.radius).fillColor(0x336334FB));

                    Drawable logo = mapView.getContext().getDrawable(R.mipmap.site_custom);
                    int wd = logo.getIntrinsicWidth(),
                            ht = logo.getIntrinsicHeight();
                    logo.setBounds(0, 0, wd, ht);

                    // The marker bitmap is filled with the circle's translucent colour before the
                    // logo is drawn, so the icon's box matches the fill. It is anchored at its
                    // centre to sit on the circle's centre.
                    Bitmap bitmap = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0x336334FB);
                    Canvas canvas = new Canvas(bitmap);
                    logo.draw(canvas);
                    baiduMap.addOverlay(new MarkerOptions().position(center2).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .anchor(0.5f, 0.5f).draggable(false));

                    break;
                case 2: // location
                    addMarker(route.get(0), R.mipmap.img_map_one);
                    break;
            }

            // Any mode, including unknown values, still recentres on the first point.
            GeoPoint pt = route.get(0);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(pt.latitude, pt.longitude)));
        }
    }
}
