/*
 * Serializable rule for one date: whether it can be booked, and its price as text.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class HourRegInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Date;

	public boolean Reservable;// 是否可以预定

	public String Price;

}
