/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: makes MapStatusUpdates.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
