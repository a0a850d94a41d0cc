/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: makes marker icons.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
