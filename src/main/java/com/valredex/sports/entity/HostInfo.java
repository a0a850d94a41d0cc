/*
 * Serializable venue and coach contact and image details. It needs to stay Serializable because
 * the Serializable FindClass holds one.
 */
package com.valredex.sports.entity;

import java.io.Serializable;

public class HostInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 场馆ID
	public String VenueID;

	// 场馆联系电话
	public String VenueContact;

	// 联系人电话
	public String PhoneNum;

	// 场馆名称
	public String VenueName;

	// 教练照片
	public String CoachPotoURL;

	// 场馆照片
	public String VenueImageURL;

	// 教练ID
	public String CoachID;

}
