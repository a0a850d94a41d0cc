/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: something added to a map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

	int zIndex;

	public int getZIndex() {
		return zIndex;
	}
}
