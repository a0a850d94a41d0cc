/*
 * Plain stand-in for the Baidu location SDK, which is not served as a jar: receives the results
 * of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
