/*
 * One place image: its URL, a remark and a flag marking the first image.
 */
package com.valredex.sports.entity;

public class VenuePic {
	//场地图片Url
	public String 	picUrl;
	//场地图片备注
	public String 	picRemark;
	//是否为第一张图片
	public boolean 	isMain;
}
