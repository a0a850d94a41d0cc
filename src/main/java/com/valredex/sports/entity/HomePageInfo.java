/*
 * Home page data: a Switch string and a list of BannerInfo banners.
 */
package com.valredex.sports.entity;

import java.util.List;

public class HomePageInfo {

	public String Switch;

	public List<BannerInfo> BannerInfo;

}
