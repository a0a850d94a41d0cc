/*
 * Serializable pair of one sport's display name and its numeric ID.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class SportsCate implements Serializable{

	private static final long serialVersionUID = 1l;
	
	public String SportsEvents;
	public int SportsEventsID;
}
