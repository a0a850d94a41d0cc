/*
 * Plain public-field record of one statistics event, with every code below stored as a string.
 */
package com.valredex.sports.entity;

public class StatisticInfo {
	public String UUID;
	/**
	 * 1 启动
	 * 2 签到
	 * 3 参与预定
	 * 4 完成预订
	 */
	public String Type;
	/**
	 * 1是注册
	 * 0是未注册
	 */
	public String ExposeNum;
	
	public String PhoneNum;
	public String ProvinceID;
	public String CityID;
	public String DistrictID;
	public String AppID;
}
