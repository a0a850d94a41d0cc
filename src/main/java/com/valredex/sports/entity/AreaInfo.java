/*
 * Serializable area details: description, services, business time, buy mode and date.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class AreaInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Desc;
	public List<String> Services;
	public String BusinessTime;

	public String AreaBuyMode;
	public String Date;
	/**
	 * The hour rules and ticket rules are kept as separate lists, either of which may be empty.
	 */
	public List<HourRegInfo> HourRegInfo;// 小时场地规则
	public List<TicketRegInfo> TicketRegInfo;// 课程票

}
