/*
 * Plain stand-in for the Baidu location SDK, which is not served as a jar: it reports the device's
 * position from a setting instead of asking a location service.
 *
 * The setting is the Java system property "sports.location":
 *     -Dsports.location=latitude,longitude,city[,district[,province]]
 * e.g. "30.27,120.15,杭州市,西湖区,浙江省". With it, a result has locType
 * BDLocation.TypeNetWorkLocation (161) and those values; without it (or when it can't be read),
 * a result has locType BDLocation.TypeServerError (167) and no position: no fix.
 *
 * start() begins and requestLocation() asks for a result; either way one result is posted to the
 * main thread (Handler on Looper.getMainLooper()) unless one is already pending, and goes to every
 * registered listener. The app stops the client at each result, so a scan span never repeats one
 * here. stop() drops a pending result.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String LOCATION_PROPERTY = "sports.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private boolean pending;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		// a result queued before a restart may have been dropped with its looper's queue
		pending = false;
		handler.removeCallbacks(deliver);
		request();
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(deliver);
	}

	/** Returns 0 when a result will come, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		request();
		return 0;
	}

	private void request() {
		if (!pending) {
			pending = true;
			handler.post(deliver);
		}
	}

	private static BDLocation readLocation() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value != null) {
			String[] parts = value.split(",");
			if (parts.length >= 3) {
				try {
					double latitude = Double.parseDouble(parts[0].trim());
					double longitude = Double.parseDouble(parts[1].trim());
					String city = parts[2].trim();
					String district = parts.length > 3 ? parts[3].trim() : null;
					String province = parts.length > 4 ? parts[4].trim() : null;
					return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude,
							province, city, district);
				} catch (NumberFormatException e) {
					// unreadable: no fix
				}
			}
		}
		return new BDLocation(BDLocation.TypeServerError, 0, 0, null, null, null);
	}
}
