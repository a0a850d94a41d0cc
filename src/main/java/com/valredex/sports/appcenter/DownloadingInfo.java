/*
 * Serializable holder for one downloadable app's listing fields plus its download progress and
 * status.
 */
package com.valredex.sports.appcenter;

import java.io.Serializable;

public class DownloadingInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
    
    /**
     * The status field takes one of these six codes; they are plain ints, so nothing here stops
     * other values.
     */
    public static final int STATUS_ORIGIONAL = 0;//原始未下载状态
    public static final int STATUS_WAIT = 1;//等待下载状态
	public static final int STATUS_LOADING = 2;//正在加载状态
	public static final int STATUS_FINISH = 3;//下载完毕状态
	public static final int STATUS_FAILURE = 4;//下载失败
	public static final int STATUS_PAUSE = 5;//暂停下载

	public String AppID;
	public String DownloadURL;
	public String APKUrl;
	public String IconURL;
	public String Name;
	public String PackageName;
	public String Desc;
	public String Hot;
	public String dest;//下载文件存放的目录
	public String IsDown;
	/**
	 * 下载进度
	 */
	public int progress;
	/**
	 * 下载的状态
	 */
	public int status;

}
