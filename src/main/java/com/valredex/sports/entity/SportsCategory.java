/*
 * Serializable sport entry that can hold nested child entries of the same type; equality depends
 * on SportsEventsID alone.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class SportsCategory implements Serializable{
	
	private static final long serialVersionUID = 1l;

	public String Event;
	
	public String SportsEvents;

	public int SportImage;
	
	public String SportsEventsID;
	public List<SportsCategory> SportsEventsInfo;

	@Override
	public boolean equals(Object o) {
		if(o == null) return false;
		if(o instanceof SportsCategory)
		{
			// IDs are compared as strings, so two entries with the same ID but different names
			// count as equal.
			return SportsEventsID.equals(((SportsCategory)o).SportsEventsID);
		}
		return false;
	}

}
