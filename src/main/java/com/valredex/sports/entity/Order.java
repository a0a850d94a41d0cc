/*
 * Serializable booking record that ties venue, area, hour and ticket data to a pay amount and
 * price. The orders list lets one Order group child orders, and every non-transient field type
 * must be Serializable for it to serialize.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private static final long serialVersionUID = 2L;
	public String dateString;
	public AreaInfo areaInfo;
	public Areas area;
	public Venue venue;
	public String payAmount;
	public TicketInfo ticketInfo;
	public AreaHourInfo hourInfo;
	public List<Order> orders;
	public String FieldID;
	public String Period;
	public Double areaPrice;
	
	public String getPeriod() {
		return Period;
	}
	public void setPeriod(String period) {
		Period = period;
	}
}
