/*
 * Plain record of a venue's address, contact, sports, services and summary text.
 */
package com.valredex.sports.entity;

import java.util.List;

public class VenueInfo {
	public String VenueAddress;
	public String VenueContact;
	public List<String> SportsEvents;
	public List<String> Services;
	public String Summary;
}
