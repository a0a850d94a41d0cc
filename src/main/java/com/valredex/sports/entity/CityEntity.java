/*
 * Serializable city: name, id, province, district and coordinates stored as doubles.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class CityEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String Name;
	public double Latitude;
	public double Lontitude;
	public int ID;
	public String Province;
	public String District;


}
