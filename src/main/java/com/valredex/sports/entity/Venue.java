/*
 * Serializable venue record whose id, name, address, distance, contact, sport and coordinates are
 * all strings, plus service and image-URL lists. Order holds one, so it must stay Serializable.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class Venue implements Serializable {
	private static final long serialVersionUID = 2L;
	public String	VenueID	;
	public String	VenueName	;
	public String	VenueAddress	;
	public String	VenueDistance	;
	public String	Desc	;// 简介
	public String	VenueContact	;// 供应商电话 近期活动VenueContact
	public String	SportsEvents	;
	public String	SportsEventsID	;
	public String	Latitude	;
	public String	Longitude	;
	public List<String> Services	;//服务
	public List<String> VenueURL ;//图片
}
