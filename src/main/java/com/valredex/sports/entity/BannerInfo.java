/*
 * Banner entry: image URLs, an app id, a jump URL and a download URL.
 */
package com.valredex.sports.entity;

public class BannerInfo {
	public String BannerImgURL;
	public String AppID;
	public String JumpURL;
	public String ImgURL;
	public String DownloadURL;
}
