/*
 * Category entry: id, name, type, and parallel lists of URLs and tags.
 */
package com.valredex.sports.entity;

import java.util.List;

public class ClassifyInfo {

	public List<String> URL;

	public List<String> Tag;

	public int ID;

	public String Name;
	
	public int Type;
}
