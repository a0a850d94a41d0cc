/*
 * Holds one booking as it is filled in: the venue and area, the chosen date, the ticket or hour
 * slots, the price figures and a seat position. Every field has a plain getter and setter except
 * `a`, which has only a setter. Nothing here checks or derives a value, so keeping fields such as
 * areaBuyMode consistent with ticketInfo or orderHour is up to the caller.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class MyOrder implements Serializable {

/**
 * Version 2 of the serialized form; changing it makes streams written with the old value fail to
 * read back.
 */
private static final long serialVersionUID = 2L;

private String FieldID;
private String venueID;//场馆ID
private String venueName;
private String venueAdd;
private String areaID;//场地ID
private String areaName;//场地名称
private String areaBuyMode;//场地规制，0按小时，1购买电子票
private AreaInfo areaInfo;
private String dateString;
private TicketInfo ticketInfo;
private Double areaPrice;//实际管理价格
/**
 * Kept as text, unlike the Double areaPrice, so any sum or formatting happens in the caller.
 */
private String payAmount;
private Integer colPosition;  //购买的开始列号
private Integer rowPosition;  //购买的想要的票数量
/**
 * Starts at 0, so getCount returns 0 rather than null on a fresh object; setCount(null) can still
 * make it null.
 */
private Integer count = 0;
private List<OrderHour> orderHour;
private String Period;
private int a;//下单入口：0 普通场馆，1 主题活动


public String getPeriod() {
	return Period;
}

public void setPeriod(String period) {
	// Assigns without this. because the field Period differs from the parameter period only in
	// letter case.
	Period = period;
}

public void setA(int a) {
	this.a = a;
}

public List<OrderHour> getOrderHour() {
	return orderHour;
}
public void setOrderHour(List<OrderHour> orderHour) {
	this.orderHour = orderHour;
}
public Integer getColPosition() {
	return colPosition;
}
public void setColPosition(Integer colPosition) {
	this.colPosition = colPosition;
}
public String getFieldID() {
	return FieldID;
}
public void setFieldID(String fieldID) {
	FieldID = fieldID;
}
public Double getAreaPrice() {
	return areaPrice;
}
public void setAreaPrice(Double areaPrice) {
	this.areaPrice = areaPrice;
}
public String getPayAmount() {
	return payAmount;
}
public void setPayAmount(String payAmount) {
	this.payAmount = payAmount;
}
public String getVenueID() {
	return venueID;
}
public void setVenueID(String venueId) {
	this.venueID = venueId;
}
public String getVenueName() {
	return venueName;
}
public void setVenueName(String venueName) {
	this.venueName = venueName;
}
public String getVenueAdd() {
	return venueAdd;
}
public void setVenueAdd(String venueAdd) {
	this.venueAdd = venueAdd;
}
public String getAreaID() {
	return areaID;
}
public void setAreaID(String areaId) {
	this.areaID = areaId;
}
public String getAreaName() {
	return areaName;
}
public void setAreaName(String areaName) {
	this.areaName = areaName;
}
public String getAreaBuyMode() {
	return areaBuyMode;
}
public void setAreaBuyMode(String areaBuyMode) {
	this.areaBuyMode = areaBuyMode;
}

public AreaInfo getAreaInfo() {
	return areaInfo;
}
public void setAreaInfo(AreaInfo areaInfo) {
	this.areaInfo = areaInfo;
}
public String getDateString() {
	return dateString;
}
public void setDateString(String dateString) {
	this.dateString = dateString;
}
public TicketInfo getTicketInfo() {
	return ticketInfo;
}
public void setTicketInfo(TicketInfo ticketInfo) {
	this.ticketInfo = ticketInfo;
}
public Integer getCount() {
	return count;
}
public void setCount(Integer count) {
	this.count = count;
}
public Integer getRowPosition() {
	return rowPosition;
}
public void setRowPosition(Integer rowPosition) {
	this.rowPosition = rowPosition;
}
}
