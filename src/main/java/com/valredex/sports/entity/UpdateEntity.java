/*
 * App update notice: latest version, download URL, forced-update flag and description, all kept as
 * strings.
 */
package com.valredex.sports.entity;

/**
 * 更新信息
 *
 */
public class UpdateEntity {
	/**
	 * 最新的版本号
	 */
	public String LastestVersion;
	
	public String UpdateURL;
	/**
	 *1 强制更新; 
	 *0不是强制更新 
	 */
	public String ForceUpdate;
	
	public String Description;

}
