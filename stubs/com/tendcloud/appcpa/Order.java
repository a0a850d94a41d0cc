/*
 * Plain stand-in for the TalkingData AppCPA analytics SDK, which is not served on Maven Central:
 * the record of an order given to TalkingDataAppCpa.onPlaceOrder, which sends nothing, so it keeps
 * nothing.
 */
package com.tendcloud.appcpa;

public class Order {

	public static Order createOrder(String orderId, int amount, String currency) {
		return new Order();
	}

	public Order addItem(String category, String name, int unitPrice, int count) {
		return this;
	}
}
