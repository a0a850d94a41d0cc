/*
 * Serializable city choice holding only a name and an integer id.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class EightCity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Name;
	public int ID;
	
}
