package com.valredex.sports.entity;

import java.io.Serializable;

/**
 * 预定的一个小时场次. Gson writes and reads it by field name (HourRegulationInfo of
 * PrePlaceOrder, OrderPartInfo of an order).
 */
public class OrderHour implements Serializable {

	private static final long serialVersionUID = 1L;

	// 开始小时，如 "9"
	private String Period;
	// 时间段，如 "9:00-10:00"
	private String Time;
	private String Price;
	// 场地ID
	private String FieldID;
	// 场地名，如 "1号场"
	private String Name;
	// 选择表格中的行（场地）和列（小时）
	private Integer RowPosition;
	private Integer ColPosition;

	// 订单中的消费时间、金额、数量
	public String OrderConsumeTime;
	public String OrderMoney;
	public String Unknew;

	public String getPeriod() {
		return Period;
	}
	public void setPeriod(String period) {
		Period = period;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getFieldID() {
		return FieldID;
	}
	public void setFieldID(String fieldID) {
		FieldID = fieldID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public Integer getRowPosition() {
		return RowPosition;
	}
	public void setRowPosition(int rowPosition) {
		RowPosition = rowPosition;
	}
	public Integer getColPosition() {
		return ColPosition;
	}
	public void setColPosition(int colPosition) {
		ColPosition = colPosition;
	}
}
