/*
 * One place within a venue: its id, name, price string and list of PlaceService entries.
 */
package com.valredex.sports.entity;

import java.util.List;

public class VenuePlaces {
	//场地ID
	public String 	placeID;
	//场地名称
	public String 	placeName;
	//场地价格
	public String 	placePrice;
	//场地服务列表
	public List<PlaceService> placeService;
}
