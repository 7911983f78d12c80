/*
 * Immutable summary returned by Downloader.getDownloaderInfors: the total size in bytes and the
 * bytes already downloaded, which is 0 for a fresh start.
 */
package com.drabedex.android.poetry.icss.entity;

/**
 * 一个下载的总体情况：文件大小和已完成的字节数
 */
public class LoadInfo {
	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
