package com.valredex.sports.entity;

/**
 * 发现-场馆实体
 * 
 * 
 */
public class FindGym {

	public String image; // 图片
	public String name; // 名称
	public String price; // 价格
	public String address; // 地址
	public String pname; // 运动项目名称
	/**
	 * distance is a double, while price stays a String.
	 */
	public double distance; // 距离
	public int rat; // 星数

}
