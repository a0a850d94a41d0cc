/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: a marker icon, kept as the
 * drawable id it was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
