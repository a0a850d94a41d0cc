/*
 * One place's id together with its per-time-slot status and price lists.
 */
package com.valredex.sports.entity;

import java.util.List;

public class PlaceLists {
	//场地id
	public long plistid;
	//场地时间段状态列表
	public List<Integer> status;
	//场地时间段价格列表
	public List<Double> prices;
}
