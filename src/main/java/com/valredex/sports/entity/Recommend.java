package com.valredex.sports.entity;

/**
 * 推荐
 * 
 * 
 */
public class Recommend {

	/**
	 * gymid is a long here, unlike the string IDs elsewhere.
	 */
	public long gymid; // 场馆Id
	public String image; // 图片URL
	public String name; // 场馆名称
	public String address; // 地址
	public double distance; // 距离
}
