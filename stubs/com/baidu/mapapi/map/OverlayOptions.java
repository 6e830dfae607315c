/*
 * Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served): what addOverlay takes.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
