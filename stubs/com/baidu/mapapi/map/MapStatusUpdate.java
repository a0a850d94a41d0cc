/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: a change of MapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
