/*
 * Response holding the single returnCode text of a play-record reply; it stays null until set.
 */
package com.drabedex.android.poetry.response;

import com.drabedex.android.poetry.client.ObjectResponse;

/**
 * 播放记录返回，returnCode为"1"表示已记录
 */
public class PlayResponse extends ObjectResponse {

	private String returnCode;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

}
