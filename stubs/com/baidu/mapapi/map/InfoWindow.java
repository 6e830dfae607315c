/*
 * Stand-in for the Baidu map SDK's InfoWindow (the SDK is not served): a view shown at a point,
 * yOffset pixels above it.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    View view;
    LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public int getYOffset() {
        return yOffset;
    }
}
