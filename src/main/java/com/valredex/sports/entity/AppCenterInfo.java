/*
 * Groups the app-centre payload: banners, app entries and a list of channel strings.
 */
package com.valredex.sports.entity;

import java.util.List;

public class AppCenterInfo {
	public List<BannerInfo> BannerInfo;
	public List<AppInfo> AppInfo;
	public List<String> ChannelInfo;

}
