/*
 * Wraps a Baidu LocationClient as a lazily created singleton that yields one fix per request. The
 * constructor configures the client, registers an anonymous listener and starts a request at once.
 * That listener stops the client, copies accepted fixes into the public static fields and a shared
 * CityEntity, then notifies the listener supplied through startLocate. The static fields start
 * with defaults and keep the last accepted fix, so other code can read them without a callback.
 */
package com.valredex.sports.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valredex.sports.entity.CityEntity;

public class LocationUtil implements BDLocationListener{

	public static double longitude = 0;
	public static double latitude = 0;
	public static String province = "浙江";
	public static String city = "杭州";
	public static String district = "滨江";
	public static int cityID = 12177;
	/**
	 * 两次定位之间的间隔时间
	 */
	private static final int timeSpan = 1000 * 60 * 10;

	private LocationClient locationClient = null;
	private static LocationUtil mInstance;
	private VLocationListener listener;
	private CityEntity cityEntity = new CityEntity();

	public LocationUtil(Context context) {

		locationClient = new LocationClient(context);

		initLocationOption();

		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bmap) {

				// Stopping on every callback makes each start/request pair produce a single result
				// rather than periodic updates.
				locationClient.stop();
				LogManager.e("locateResult",
						String.valueOf(bmap.getLocType()));

				// Only these four result codes count as a fix; any other code goes to
				// onLocationFailed and leaves the static fields unchanged. Both branches call
				// listener without a null check, so startLocate must have supplied one before a
				// result arrives.
				if (bmap.getLocType() == 61 || bmap.getLocType() == 65
						|| bmap.getLocType() == 66 || bmap.getLocType() == 161) {
					latitude = bmap.getLatitude();
					longitude = bmap.getLongitude();
					// Address fields are replaced only when the SDK returned a city; otherwise the
					// new coordinates are paired with the previous or default names.
					if (bmap.getCity() != null) {
						province = bmap.getProvince();
						city = bmap.getCity();
						district = bmap.getDistrict();
					}

					cityEntity.Latitude = latitude;
					cityEntity.Lontitude = longitude;
					cityEntity.Province = province;
					// The "市" suffix is stripped and the trimmed name is written back to the
					// static city as well as the entity.
					city = city.replace("市", "");
					cityEntity.Name = city;
					cityEntity.District = district;
					listener.onLocationSucess(cityEntity);
				} else {
					listener.onLocationFailed();
				}

			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * Not synchronized. The first caller's context is kept for the life of the singleton, and
	 * options are applied a second time after the constructor's own call.
	 */
	public static LocationUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocationUtil(context);
			mInstance.initLocationOption();
		}
		return mInstance;
	}

	private void initLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("bd09ll");
		option.setScanSpan(timeSpan);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	/**
	 * 开始定位
	 */
	public void startLocate(VLocationListener vLocationListener) {

		// A null argument keeps whatever listener was registered before.
		if (vLocationListener != null) {
			listener = vLocationListener;
		}

		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocate() {
		locationClient.stop();
	}

	public interface VLocationListener {
		public void onLocationSucess(CityEntity cityEntity);

		public void onLocationFailed();
	}

	/**
	 * This class-level callback does nothing; results arrive only through the anonymous listener
	 * registered in the constructor.
	 */
	@Override
	public void onReceiveLocation(BDLocation arg0) {
		
	}

}
