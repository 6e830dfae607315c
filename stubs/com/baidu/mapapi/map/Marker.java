/*
 * Stand-in for the Baidu map SDK's Marker (the SDK is not served): an icon at a point, with an
 * optional info window shown above it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    BitmapDescriptor icon;
    LatLng position;
    boolean draggable;
    InfoWindow infoWindow;
    boolean infoWindowShown;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setToTop() {
        if (map != null && map.overlays.remove(this)) {
            map.overlays.add(this);
        }
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** True once the marker has an info window (as the SDK enables it by showInfoWindow). */
    public boolean isInfoWindowEnabled() {
        return infoWindow != null;
    }

    /** The stand-in's report: whether the info window is showing now. */
    public boolean isInfoWindowShown() {
        return infoWindow != null && infoWindowShown && map != null;
    }
}
