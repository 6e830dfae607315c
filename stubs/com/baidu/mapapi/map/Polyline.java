/*
 * Stand-in for the Baidu map SDK's Polyline (the SDK is not served): a line through its points.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;
    List<Integer> colors;
    int width;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getWidth() {
        return width;
    }
}
