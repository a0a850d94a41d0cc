package com.valredex.sports.entity;

/**
 * 区域Data
 * 
 * 
 */
public class Province {

	/**
	 * The ID is held as a string, not a number.
	 */
	public String P_ID; // 区域ID
	public String P_Name; // 区域名称

}
