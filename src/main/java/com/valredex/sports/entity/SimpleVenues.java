/*
 * Serializable summary of one venue as listed: its identity, address, coordinates, distance,
 * sports offered, contact, description, images, labels, services, price and coupon data. Every
 * field is public and also has a getter and setter, so code may use either form and both reach the
 * same value. AreaFragment, for example, reads VenueID, VenueName and VenueAddress straight from
 * the fields. Latitude, Longitude and VenueDistance are strings, so any numeric use has to parse
 * them first.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class SimpleVenues implements Serializable{

	/**
	 * 1l is the long literal 1 with a lowercase L suffix; changing it stops previously serialized
	 * instances from reading back.
	 */
	private static final long serialVersionUID = 1l;

	public String VenueID;
	public String VenueAddress;
	public String VenueName;
	public String VenueURL;
	public String Latitude;
	public String Longitude;
	public String VenueDistance;
	public String SportsEvents;
	public String SportsEventsID;
	public String Signed;
	public String VenueContact;
	public String Desc;
	/**
	 * The field has the same name as its type; Java tells them apart by context, which is why the
	 * setter can write Location = location.
	 */
	public Location Location;
	
	/**
	 * An int here, while MyOrder and AreaFragment carry area IDs as Strings, so the value has to
	 * be converted when it moves between them.
	 */
	public int AreaID;
	public int AreaType;
	/**
	 * Primitive fields start at 0 or false until set, while the List fields and Price below start
	 * null.
	 */
	public int CouponID;
	public boolean HasCoupon;
	
	public List<String> Label;
	public List<String> VenueImgURL;
	public List<String> SportsEventsInfo;
	public List<String> Services;
	
	public Double Price;

	public String getVenueID() {
		return VenueID;
	}

	public void setVenueID(String venueID) {
		VenueID = venueID;
	}

	public String getVenueAddress() {
		return VenueAddress;
	}

	public void setVenueAddress(String venueAddress) {
		VenueAddress = venueAddress;
	}

	public String getVenueName() {
		return VenueName;
	}

	public void setVenueName(String venueName) {
		VenueName = venueName;
	}

	public String getVenueURL() {
		return VenueURL;
	}

	public void setVenueURL(String venueURL) {
		VenueURL = venueURL;
	}

	public List<String> getVenueImgURL() {
		return VenueImgURL;
	}

	public void setVenueImgURL(List<String> venueImgURL) {
		VenueImgURL = venueImgURL;
	}

	
	public String getSportsEvents() {
		return SportsEvents;
	}

	public void setSportsEvents(String sportsEvents) {
		SportsEvents = sportsEvents;
	}

	public String getSportsEventsID() {
		return SportsEventsID;
	}

	public void setSportsEventsID(String sportsEventsID) {
		SportsEventsID = sportsEventsID;
	}

	public Location getLocation() {
		return Location;
	}

	public void setLocation(Location location) {
		Location = location;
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

	

	public List<String> getSportsEventsInfo() {
		return SportsEventsInfo;
	}

	public void setSportsEventsInfo(List<String> sportsEventsInfo) {
		SportsEventsInfo = sportsEventsInfo;
	}

	public String getSigned() {
		return Signed;
	}

	public void setSigned(String signed) {
		Signed = signed;
	}

	public String getVenueDistance() {
		return VenueDistance;
	}

	public void setVenueDistance(String venueDistance) {
		VenueDistance = venueDistance;
	}

	/**
	 * The JavaBean boolean prefix "is" is applied to the field name HasCoupon, which gives this
	 * doubled name.
	 */
	public boolean isHasCoupon() {
		return HasCoupon;
	}

	public void setHasCoupon(boolean hasCoupon) {
		HasCoupon = hasCoupon;
	}

	public int getAreaID() {
		return AreaID;
	}

	public void setAreaID(int areaID) {
		AreaID = areaID;
	}

	public int getAreaType() {
		return AreaType;
	}

	public void setAreaType(int areaType) {
		AreaType = areaType;
	}

	public String getVenueContact() {
		return VenueContact;
	}

	public void setVenueContact(String venueContact) {
		VenueContact = venueContact;
	}

	public List<String> getServices() {
		return Services;
	}

	public void setServices(List<String> services) {
		Services = services;
	}

	public Double getPrice() {
		return Price;
	}

	public void setPrice(Double price) {
		Price = price;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public int getCouponID() {
		return CouponID;
	}

	public void setCouponID(int couponID) {
		CouponID = couponID;
	}

	public List<String> getLabel() {
		return Label;
	}

	public void setLabel(List<String> label) {
		Label = label;
	}
}
