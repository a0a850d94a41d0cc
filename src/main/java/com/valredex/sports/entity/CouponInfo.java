/*
 * Serializable coupon record whose fields are all private and reached through getter/setter pairs
 * that only assign and return. Prices, distance, coordinates and the sell and sold counts are kept
 * as Strings, so a caller must parse them before comparing or computing with them. Orderable is
 * also a String rather than a boolean, so the caller decides how to read it.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class CouponInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored coupons readable across compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String ID;

	/**
	 * OriginalPrice and DiscountPrice are both text; a discount has to be worked out from the
	 * parsed numbers.
	 */
	private String OriginalPrice;
	
	private String DiscountPrice;
	
	private String Name;
	
	private String VenueName;
	
	private String Address;
	
	private String Distance;
	
	private String Longitude;
	
	private String Latitude;
	
	private String Contact;
	
	private String ValidDate;
	
	/**
	 * SellNum and SoldNum are Strings, so stock left is only known after both are parsed.
	 */
	private String SellNum;
	
	private String SoldNum;
	
	//用户是否可以购买
	private String Orderable;
	
	private String OrderInfo;

	private String UseTime;
	
	private String Rule;
	
	private String Desc;

	public String getID() {
		return ID;
	}

	/**
	 * The parameter is spelled iD so that it differs in case from the field it assigns.
	 */
	public void setID(String iD) {
		ID = iD;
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

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getVenueName() {
		return VenueName;
	}

	public void setVenueName(String venueName) {
		VenueName = venueName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getValidDate() {
		return ValidDate;
	}

	public void setValidDate(String validDate) {
		ValidDate = validDate;
	}

	public String getSellNum() {
		return SellNum;
	}

	public void setSellNum(String sellNum) {
		SellNum = sellNum;
	}

	public String getSoldNum() {
		return SoldNum;
	}

	public void setSoldNum(String soldNum) {
		SoldNum = soldNum;
	}

	public String getOrderInfo() {
		return OrderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		OrderInfo = orderInfo;
	}

	public String getUseTime() {
		return UseTime;
	}

	public void setUseTime(String useTime) {
		UseTime = useTime;
	}

	public String getRule() {
		return Rule;
	}

	public void setRule(String rule) {
		Rule = rule;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getOrderable() {
		return Orderable;
	}

	public void setOrderable(String orderable) {
		Orderable = orderable;
	}
	
}
