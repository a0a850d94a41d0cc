/*
 * Serializable coordinates held as boxed Doubles, so either value can be null.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

// 纬度，经度
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	public Double lon;// 经度
	public Double lat;// 纬度

}
