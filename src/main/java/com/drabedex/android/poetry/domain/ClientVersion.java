/*
 * Plain data holder for a client version: a version string, a file path and a client name. Each
 * has a getter and a setter, and none of the values is checked.
 */
package com.drabedex.android.poetry.domain;

/**
 * 客户端版本信息
 */
public class ClientVersion extends ObjectEntity {

	private String sversion;
	private String filePath;
	private String clientName;

	public String getSversion() {
		return sversion;
	}

	public void setSversion(String sversion) {
		this.sversion = sversion;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

}
