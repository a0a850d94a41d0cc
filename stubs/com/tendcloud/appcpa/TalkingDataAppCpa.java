/*
 * Plain stand-in for the TalkingData AppCPA analytics SDK, which is not served on Maven Central:
 * nothing is sent or kept.
 */
package com.tendcloud.appcpa;

public class TalkingDataAppCpa {

	public static void onRegister(String account) {
	}

	public static void onPlaceOrder(String account, Order order) {
	}
}
