/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: the description of an
 * overlay, turned into an Overlay by BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
