/*
 * Serializable venue marker: id, name and coordinates kept as Strings.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class LocateEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	public String VenueID;

	public String VenueName;
	
	public String Latitude;
	
	public String Longitude;
	
}
