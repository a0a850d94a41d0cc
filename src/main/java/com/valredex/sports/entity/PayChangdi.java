package com.valredex.sports.entity;

/**
 * Sport name, time slot and price, all as plain strings.
 */
public class PayChangdi {
	public String sportName;// 跳转过来的运动名称
	public String time;// 跳转过来的场地时间段
	public String price;// 跳转过来的价格
	public String Unknew;// 不知道是什么，没有用，只是将时间和价格放上
}
