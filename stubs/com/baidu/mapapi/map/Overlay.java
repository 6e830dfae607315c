/*
 * Stand-in for the Baidu map SDK's Overlay (the SDK is not served): one thing drawn on a BaiduMap,
 * kept in the map's overlay list until removed.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }

    public boolean isRemoved() {
        return map == null;
    }
}
