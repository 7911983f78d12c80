/*
 * One thread's share of a download, as stored in download_info: the inclusive byte range startPos
 * to endPos, plus compeleteSize, the bytes already written from startPos. Only compeleteSize can
 * change; Downloader updates it after each buffer and resumes at startPos + compeleteSize.
 */
package com.drabedex.android.poetry.icss.entity;

/**
 * download_info 表的一行：一个线程负责的下载区间 [startPos, endPos] 及已完成的字节数
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;

	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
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

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
