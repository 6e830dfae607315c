/*
 * Stand-in for the Baidu map SDK's PolylineOptions (the SDK is not served).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    List<Integer> colors = new ArrayList<>();
    int width = 5;

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        this.colors = new ArrayList<>(colors);
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        if (points.size() < 2) {
            throw new IllegalArgumentException("when you add polyline, you must at least supply 2 points");
        }
        Polyline line = new Polyline();
        line.points = points;
        line.colors = colors;
        line.width = width;
        return line;
    }
}
