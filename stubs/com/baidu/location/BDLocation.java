/*
 * Plain stand-in for the Baidu location SDK, which is not served as a jar: one location result,
 * made by LocationClient from the sports.location setting.
 */
package com.baidu.location;

public class BDLocation {

	/** A position found (the app counts 61, 65, 66 and 161 as a fix). */
	public static final int TypeNetWorkLocation = 161;
	/** No position could be found. */
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String district) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
