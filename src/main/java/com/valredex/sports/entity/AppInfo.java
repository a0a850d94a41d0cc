/*
 * One downloadable app entry, plus progress and status kept locally for its download.
 */
package com.valredex.sports.entity;

public class AppInfo {
	public String AppID;
	public String DownloadURL;
	public String IconURL;
	public String Name;
	public String Desc;
	public String PackageName;
	public String Hot;
	public String APKUrl;
	public String IsDown;

	public int progress;
	public int status;
	
	/**
	 * Two entries are equal when their AppID strings match, whatever their progress or status;
	 * null and non-AppInfo objects are never equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof AppInfo)) return false;
		return AppID.equals(((AppInfo)o).AppID);
	}
}
