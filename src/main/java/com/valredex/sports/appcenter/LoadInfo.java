package com.valredex.sports.appcenter;

/**
 * What Downloader.getDownloaderInfors reports about a download: the file size, the bytes done,
 * the URL, the local file and the status.
 */
public class LoadInfo {

	public int fileSize;
	public int compeleteSize;
	public String url;
	public String localFile;
	public int status;

	public LoadInfo(int fileSize, int compeleteSize, String url, String localFile, int status) {
		this.fileSize = fileSize;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.localFile = localFile;
		this.status = status;
	}
}
