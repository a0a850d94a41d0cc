/*
 * Holds a single display flag, which is false until it is set.
 */
package com.valredex.sports.entity;

public class Tag {
	/**
	 * 在球类运动页面，是否显示顽币管理
	 */
	public boolean Ball;
}
