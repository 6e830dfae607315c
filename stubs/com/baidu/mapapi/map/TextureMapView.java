/*
 * Stand-in for the Baidu map SDK's TextureMapView (the SDK is not served): a real View holding a
 * BaiduMap. It draws no tiles (there is no map server); it draws its circles, lines and marker
 * icons around the camera centre (a Mercator-like scale of 256 px per world at zoom 0) and turns a
 * tap into a marker or map click.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class TextureMapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean resumed;

    public TextureMapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("map_zoom")) {
            map.setMapStatus(MapStatusUpdateFactory.zoomTo(savedInstanceState.getFloat("map_zoom")));
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
                    savedInstanceState.getDouble("map_lat"), savedInstanceState.getDouble("map_lng"))));
        }
    }

    public void onResume() {
        resumed = true;
        invalidate();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        MapStatus status = map.getMapStatus();
        outState.putFloat("map_zoom", status.zoom);
        outState.putDouble("map_lat", status.target.latitude);
        outState.putDouble("map_lng", status.target.longitude);
    }

    /** The stand-in's report: whether the map was resumed and not paused since. */
    public boolean isResumed() {
        return resumed;
    }

    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.getMapStatus().zoom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double dpp = degreesPerPixel();
            LatLng centre = map.getMapStatus().target;
            LatLng point = new LatLng(centre.latitude - (event.getY() - getHeight() / 2f) * dpp,
                    centre.longitude + (event.getX() - getWidth() / 2f) * dpp);
            return map.tap(point, 24 * getResources().getDisplayMetrics().density * dpp);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF2E3B2E : 0xFFF2EFE9);
        double dpp = degreesPerPixel();
        LatLng centre = map.getMapStatus().target;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                paint.setColor(circle.fillColor);
                canvas.drawCircle(x(circle.center, centre, dpp, cx), y(circle.center, centre, dpp, cy),
                        (float) (circle.radius / 111320.0 / dpp), paint);
            } else if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.colors.isEmpty() ? Color.BLUE : line.colors.get(0));
                paint.setStrokeWidth(line.width);
                for (int i = 1; i < line.points.size(); i++) {
                    LatLng a = line.points.get(i - 1), b = line.points.get(i);
                    canvas.drawLine(x(a, centre, dpp, cx), y(a, centre, dpp, cy), x(b, centre, dpp, cx), y(b, centre, dpp, cy), paint);
                }
            } else if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
                if (icon != null && marker.position != null) {
                    canvas.drawBitmap(icon, x(marker.position, centre, dpp, cx) - icon.getWidth() / 2f,
                            y(marker.position, centre, dpp, cy) - icon.getHeight(), null);
                }
            }
        }
    }

    private static float x(LatLng p, LatLng centre, double dpp, float cx) {
        return (float) (cx + (p.longitude - centre.longitude) / dpp);
    }

    private static float y(LatLng p, LatLng centre, double dpp, float cy) {
        return (float) (cy - (p.latitude - centre.latitude) / dpp);
    }
}
