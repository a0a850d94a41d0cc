/*
 * Pairs a date string with the ticket info for that date.
 */
package com.valredex.sports.entity;

public class EntranceTicketInfo {
	public String Date;
	public TicketInfo TicketInfo;
}
