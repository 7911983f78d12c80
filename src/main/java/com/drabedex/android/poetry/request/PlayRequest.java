/*
 * Request object for a play record: it names the endpoint path, puts songId, imsi and imei as text
 * parameters, and tells the client to parse the reply as PlayResponse. It carries no timestamp and
 * performs no local rule checks.
 */
package com.drabedex.android.poetry.request;

import com.drabedex.android.poetry.client.ApiRuleException;
import com.drabedex.android.poetry.client.ObjectRequest;
import com.drabedex.android.poetry.internal.util.ObjectHashMap;
import com.drabedex.android.poetry.response.PlayResponse;

import java.util.Map;

/**
 * 播放记录
 */
public class PlayRequest implements ObjectRequest<PlayResponse> {

	private String songId;
	private String imsi;
	private String imei;

	@Override
	public String getApiMethodName() {
		return "app/6/play.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		// A fresh map is built on each call, so setter changes show up in the next call's
		// parameters.
		ObjectHashMap objectMap = new ObjectHashMap();
		objectMap.put("songId", songId);
		objectMap.put("imsi", imsi);
		objectMap.put("imei", imei);
		return objectMap;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	/**
	 * The value is discarded, so getTimestamp stays null.
	 */
	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public Class<PlayResponse> getResponseClass() {
		return PlayResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
