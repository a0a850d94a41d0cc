package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 筛选项：区域、距离或运动，subRegion 为下一级
 */
public class Region implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/**
	 * Used by the theme sport tabs: -1 all, 0 a sport id, other an event id.
	 */
	public int type;
	public List<Region> subRegion;

	public Region() {
	}

	public Region(String name) {
		this.name = name;
	}

	public Region(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
