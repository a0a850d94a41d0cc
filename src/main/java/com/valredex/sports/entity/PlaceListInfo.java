/*
 * Booking grid data: shared time-slot labels plus each place's status and price lists.
 */
package com.valredex.sports.entity;

import java.util.List;

public class PlaceListInfo {
	//所有场地时间段列表
	public List<String> times;
	//所有场地信息列表
	public List<PlaceLists> plists;
}
