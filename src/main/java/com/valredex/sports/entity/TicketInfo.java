/*
 * Serializable ticket option made of an ID, a period, an original and a discounted price, and an
 * explanation, with public fields plus matching getters and setters. MyOrder embeds one, so this
 * class has to stay Serializable for a MyOrder to serialize.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class TicketInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String TicketID;
	public String Period;
	
	/**
	 * Prices are Strings, so comparing or adding them needs parsing first.
	 */
	public String OriginalPrice;
	public String DiscountPrice;
	public String Explain;
	public String getTicketID() {
		return TicketID;
	}
	public void setTicketID(String ticketID) {
		TicketID = ticketID;
	}
	public String getPeriod() {
		return Period;
	}
	public void setPeriod(String period) {
		Period = period;
	}
	public String getOriginalPrice() {
		return OriginalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}
	public String getDiscountPrice() {
		return DiscountPrice;
	}
	public void setDiscountPrice(String discountPrice) {
		DiscountPrice = discountPrice;
	}
	public String getExplain() {
		return Explain;
	}
	public void setExplain(String explain) {
		Explain = explain;
	}
}
