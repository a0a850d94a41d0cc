/*
 * Serializable record for one entry in an order list, covering hourly venue bookings (with their
 * OrderHour parts) and, through the public course fields, course orders. Some fields are private
 * with getter/setter pairs; others are public, and a few of those also have accessors, so a value
 * may be set either directly or through its setter. Every value except the hour list and the host
 * is a String, including money, coordinates and the countdown, so callers must parse them before
 * doing arithmetic.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 所有订单
 *
 */
public class AllOrder implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the class changes in
	 * compatible ways; changing the value makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	//订单编号
	public String OrderNo;
	//是否可退款
	public String Refundable;
	//订单类型
	private String OrderType;
	//昵称
	public String NickName;
	//场地类型
	private String AreaType;
	//名字
	private String Name;
	//订单时间，下单时间
	public String OrderTime;
	//场馆名字
	private String VenueName;
	private String Number;
	//场馆地址
	private String VenueAddress;
	/**
	 * Public with accessors, like PhoneNum and VenueID below, so direct writes and setter writes
	 * reach the same field.
	 */
	public String ConsumeKey;
	public String PhoneNum;
	private String VenueContact;
	private String MemberCardType;
	/**
	 * A String, not java.util.Date; any parsing of it is left to the caller.
	 */
	private String Date;
	private String TicketSection;
	public String VenueID;
	//经度
	public String Longitude;
	//纬度
	public String Latitude;
	//订单金额
	private String OrderMoney;
	//场馆图片链接
	private String VenueImageURL;
	//小时场地时间
	private List<OrderHour> OrderPartInfo;
	//订单状态
	public String OrderStatus;
	//订单状态说明
	private String Explain;
	//有效期
	private String ValidDate;

	
	//倒计时字段
	public String CountDown;

	//课程订单字段（同 FindClass）
	public String Address;
	public String CourseTitle;
	public String SportsEvents;
	public String DiscountPrice;
	public String OriginalPrice;
	public String CoachName;
	public String Period;
	public String Scheme;
	/**
	 * The field has the same name as its type, so inside this class the bare name refers to the
	 * field.
	 */
	public HostInfo HostInfo;
	
	
	
	/**
	 * The accessors below only read and write their fields, with no checks or copies.
	 */
	public String getValidDate() {
		return ValidDate;
	}
	public void setValidDate(String validDate) {
		ValidDate = validDate;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getVenueName() {
		return VenueName;
	}
	public void setVenueName(String venueName) {
		VenueName = venueName;
	}
	public String getAreaType() {
		return AreaType;
	}
	public void setAreaType(String areaType) {
		AreaType = areaType;
	}
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}
	public String getPhoneNum() {
		return PhoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}
	public String getOrderMoney() {
		return OrderMoney;
	}
	public void setOrderMoney(String orderMoney) {
		OrderMoney = orderMoney;
	}
	public String getVenueImageURL() {
		return VenueImageURL;
	}
	public void setVenueImageURL(String venueImageURL) {
		VenueImageURL = venueImageURL;
	}
	public String getOrderStatus() {
		return OrderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		OrderStatus = orderStatus;
	}
	public String getExplain() {
		return Explain;
	}
	public void setExplain(String explain) {
		Explain = explain;
	}
	public String getCountDown() {
		return CountDown;
	}
	public void setCountDown(String countDown) {
		CountDown = countDown;
	}
	public String getRefundable() {
		return Refundable;
	}
	public void setRefundable(String refundable) {
		Refundable = refundable;
	}
	public String getOrderType() {
		return OrderType;
	}
	public void setOrderType(String orderType) {
		OrderType = orderType;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getOrderTime() {
		return OrderTime;
	}
	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}
	public String getVenueAddress() {
		return VenueAddress;
	}
	public void setVenueAddress(String venueAddress) {
		VenueAddress = venueAddress;
	}

	public String getConsumeKey() {
		return ConsumeKey;
	}
	public void setConsumeKey(String consumeKey) {
		ConsumeKey = consumeKey;
	}
	public String getVenueContact() {
		return VenueContact;
	}
	public void setVenueContact(String venueContact) {
		VenueContact = venueContact;
	}
	public String getMemberCardType() {
		return MemberCardType;
	}
	public void setMemberCardType(String memberCardType) {
		MemberCardType = memberCardType;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getTicketSection() {
		return TicketSection;
	}
	public void setTicketSection(String ticketSection) {
		TicketSection = ticketSection;
	}

	/**
	 * The list reference is stored and returned as it is; null is kept as null.
	 */
	public List<OrderHour> getOrderPartInfo() {
		return OrderPartInfo;
	}
	public void setOrderPartInfo(List<OrderHour> orderPartInfo) {
		OrderPartInfo = orderPartInfo;
	}

	public String getVenueID() {
		return VenueID;
	}
	public void setVenueID(String venueID) {
		VenueID = venueID;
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
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	
	
	
	
}
