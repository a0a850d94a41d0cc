/*
 * Serializable pair of an area id and its name, both Strings.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class Areas implements Serializable {

	private static final long serialVersionUID = 1L;

	public String AreaID;

	public String AreaName;
}
