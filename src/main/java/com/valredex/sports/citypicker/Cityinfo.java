package com.valredex.sports.citypicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A province, city or district of the region list (assets city_area.json) with the places
 * under it in Array: a province's cities, a city's districts, none for a district.
 */
public class Cityinfo {
	private String id;
	private String name;
	public List<Cityinfo> Array = new ArrayList<Cityinfo>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
