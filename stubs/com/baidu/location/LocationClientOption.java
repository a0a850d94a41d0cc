/*
 * Plain stand-in for the Baidu location SDK, which is not served as a jar: the options of a
 * LocationClient. The stand-in gives one result per request whatever the options, so none is kept.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
