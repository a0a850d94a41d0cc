/*
 * A place's price range, stored as the lowest and highest prices as doubles.
 */
package com.valredex.sports.entity;

public class PlacePrice {
	//最低价
	public double lowprice;
	//最高价
	public double highprice;
};
