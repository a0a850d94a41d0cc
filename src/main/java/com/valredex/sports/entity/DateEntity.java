/*
 * Pairs a java.util.Date with an int that the comment labels the weekday.
 */
package com.valredex.sports.entity;

import java.util.Date;

public class DateEntity {
	public Date date;

	// 星期
	public int num;
}
