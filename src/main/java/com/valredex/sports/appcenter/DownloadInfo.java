package com.valredex.sports.appcenter;

/**
 * One download thread's record: the byte range it fetches, how much of it is done, the file and
 * the status. Kept by Dao so that Downloader can resume.
 */
public class DownloadInfo {

	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;
	private String localFile;
	private int status;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url,
			String localFile, int status) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.localFile = localFile;
		this.status = status;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalFile() {
		return localFile;
	}

	public int getStatus() {
		return status;
	}
}
