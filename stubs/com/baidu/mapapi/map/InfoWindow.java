/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: a view shown above a point.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View view;

	/** The view is shown inside the MapView; where it would stand is not kept. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
