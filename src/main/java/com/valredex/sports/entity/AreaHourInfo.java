/*
 * One day's hour grid: field ids, open and close times, a status list for each field, and period
 * prices.
 */
package com.valredex.sports.entity;

import java.util.List;

public class AreaHourInfo {
	public String Date;
	public List<String> FieldID;
	public String OpenTime;
	public String CloseTime;
	public List<List<String>> FieldStatus;
	public List<String> PeriodPrice;

}
