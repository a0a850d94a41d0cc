package com.valredex.sports.entity;

import java.io.Serializable;

/**
 * Serializable as a whole only if the nested HostInfo is Serializable too; it is.
 */
public class FindClass implements Serializable {

	private static final long serialVersionUID = 1L;

	// 课程ID
	public String CourseID;
	// 课程名称
	public String CourseTitle;
	// 所属运动
	public String SportsEvents;
	// 运动项目ID
	public String SportsEventsID;
	// 方向
	public String Orient;
	// 简介
	public String Summary;
	// 地址
	public String Address;
	// 教学所在地
	public String Place;
	// 场馆距离
	public String VenueDistance;
	// 课程时长
	public String Period;
	// 市价
	public String OriginalPrice;
	// 折扣价
	public String DiscountPrice;
	// 时间
	public String Time;
	// 截止预约时间
	public String CloseTime;
	// 是否已报名 （1 已报班，0 未报班）
	public String HasSignUp;
	// 已报名人数
	public String SignUpNum;
	// 招生人数
	public String RecruitNum;
	// 是否已核实 （1 已核实，0 未核实）
	public String HasVerified;
	// 课程教练
	public String CoachName;
	// 城区
	public String District;
	// 纬度
	public String Latitude;
	// 经度
	public String Longitude;
	// 课程安排
	public String Scheme;

	/**
	 * Prices, counts and coordinates above are all held as strings, not numbers.
	 */
	public HostInfo HostInfo;
}
