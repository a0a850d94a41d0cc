package com.valredex.sports.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valredex.sports.WhApplication;

import java.math.BigDecimal;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * 网络是否可用
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * null or ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when latestVersion is newer than the installed version. Both are compared part by part
	 * as numbers ("1.10" is newer than "1.9"); characters other than digits and dots are ignored,
	 * so "A1.2" reads as "1.2".
	 */
	public static boolean isUpdate(String latestVersion) {
		if (isEmpty(latestVersion)) {
			return false;
		}
		String[] latest = latestVersion.replaceAll("[^0-9.]", "").split("\\.");
		String[] current = WhApplication.getAppVer().replaceAll("[^0-9.]", "").split("\\.");
		int n = Math.max(latest.length, current.length);
		for (int i = 0; i < n; i++) {
			int l = i < latest.length && latest[i].length() > 0 ? Integer.parseInt(latest[i]) : 0;
			int c = i < current.length && current[i].length() > 0 ? Integer.parseInt(current[i]) : 0;
			if (l != c) {
				return l > c;
			}
		}
		return false;
	}

	/**
	 * The index-th number of an "id#flag#mode" string, e.g. ("12#1#0", 1) gives 1. A missing or
	 * non-numeric part gives 0.
	 */
	public static int strSplit(String str, int index) {
		String[] parts = str.split("#");
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * count × price, exact (e.g. "3" × "19.9" = 59.7)
	 */
	public static BigDecimal bigdecimal(String count, String price) {
		return new BigDecimal(count).multiply(new BigDecimal(price));
	}

	/**
	 * a + b without binary rounding error (0.1 + 0.2 = 0.3)
	 */
	public static Double bigAdd(Double a, Double b) {
		BigDecimal b1 = new BigDecimal(a.toString());
		BigDecimal b2 = new BigDecimal(b.toString());
		return b1.add(b2).doubleValue();
	}
}
