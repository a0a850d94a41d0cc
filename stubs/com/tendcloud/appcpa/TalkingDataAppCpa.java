/*
 * Plain stand-in for the TalkingData AppCPA analytics SDK, which is not served on Maven Central:
 * nothing is sent anywhere; each call is only noted in the log.
 */
package com.tendcloud.appcpa;

import android.util.Log;

public class TalkingDataAppCpa {

	private static final String TAG = "TalkingDataAppCpa";

	public static void onRegister(String account) {
		Log.d(TAG, "onRegister " + account);
	}

	public static void onPlaceOrder(String account, Order order) {
		Log.d(TAG, "onPlaceOrder " + account + " " + order);
	}
}
