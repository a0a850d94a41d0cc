/*
 * Serializable activity listing: organiser, recruiting numbers, place, cost, images and the user's
 * application state. The counts, cost and distance are Strings and must be parsed before use.
 */
package com.valredex.sports.entity;

import java.io.Serializable;
import java.util.List;

public class FindDazi implements Serializable {
	/**
	 * An explicit serialVersionUID keeps stored instances readable across compatible changes.
	 */
	private static final long serialVersionUID = -5479854984068577575L;

	public String ActivityID;
	//组织者昵称
	public String Organiser;
	public String RecruitNumber;
	public String ApplyNumber;
	public String RecruitEndDate;
	public String ActivityPlace;
	public String ActivityAddress;
	public String OrganiserContact;
	//组织者电话号码
	public String OrganiserRegisterPhoneNum;
	public String SportsEvents;
	public String ActivityPeriod;
	/**
	 * The only list field; it may hold several image URLs for one activity.
	 */
	public List<String> ActivityImageURL;
	public String ActivityExplain;
	public String PhotoURL;
	public String ActivityCost;
	public String ActivityCostType;
	public String ImgURL;
	public String ActivityDistance;
	//用户是否已报名
	public String Applied;
	//已经通过的人数
	public String PassNumber;
	//报名状态
	public String ActivityStatus;
	public String ActivityTitle;
	
}
