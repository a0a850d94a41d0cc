/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: a marker on the map, made by
 * BaiduMap.addOverlay from MarkerOptions. BaiduMap.clickMarker stands for a tap on it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;

	Marker(LatLng position, int zIndex) {
		this.position = position;
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}
}
