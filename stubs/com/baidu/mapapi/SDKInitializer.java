/*
 * Plain stand-in for the Baidu map SDK, which is not served as a jar: the map is a device/SDK
 * service, so nothing is drawn, fetched or checked; initialize has nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
