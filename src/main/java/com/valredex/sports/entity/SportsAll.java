/*
 * Serializable sports group: name, numeric ID, tag strings and its list of SportsCate entries.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class SportsAll implements Serializable{

	private static final long serialVersionUID = 1l;
	public String PName;
	public int PID;
	public List<String> Tag;
	public List<SportsCate> SportsInfo;
}
