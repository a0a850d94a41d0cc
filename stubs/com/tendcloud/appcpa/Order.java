/*
 * Plain stand-in for the TalkingData AppCPA analytics SDK, which is not served on Maven Central:
 * the record of an order given to TalkingDataAppCpa.onPlaceOrder (amounts in fen).
 */
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.List;

public class Order {

	private final String orderId;
	private final int amount;
	private final String currency;
	private final List<String> items = new ArrayList<String>();

	private Order(String orderId, int amount, String currency) {
		this.orderId = orderId;
		this.amount = amount;
		this.currency = currency;
	}

	public static Order createOrder(String orderId, int amount, String currency) {
		return new Order(orderId, amount, currency);
	}

	public Order addItem(String category, String name, int unitPrice, int count) {
		items.add(category + "/" + name + " " + unitPrice + "x" + count);
		return this;
	}

	@Override
	public String toString() {
		return orderId + " " + amount + " " + currency + " " + items;
	}
}
