package com.valredex.sports.util;

import android.os.SystemClock;

public class TimeCommonUtils {

	private static final long INTERVAL = 500;
	private static long lastClickTime = -1;

	/**
	 * 防止重复点击：true when called again within 500 ms of the last accepted click.
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		if (lastClickTime >= 0 && time - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
