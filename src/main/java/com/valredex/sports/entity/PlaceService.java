/*
 * One service offered at a place, with an image reference and a display name.
 */
package com.valredex.sports.entity;

public class PlaceService {
	public String serviceImg;
	
	public String serviceName;
}
