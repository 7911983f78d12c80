/*
 * Describes a call to "app/6/list.php" that sends one "ageId" parameter and whose reply is read as
 * a SongResponse. GetSongTask sets the id just before the client executes the request.
 */
package com.drabedex.android.poetry.request;

import com.drabedex.android.poetry.client.ApiRuleException;
import com.drabedex.android.poetry.client.ObjectRequest;
import com.drabedex.android.poetry.internal.util.ObjectHashMap;
import com.drabedex.android.poetry.response.SongResponse;

import java.util.Map;

public class SongRequest implements ObjectRequest<SongResponse> {

	/**
	 * Stays 0 until setAgeId is called. It is read only when getTextParams builds the map, so it
	 * must be set before the request is executed.
	 */
	private int ageId;

	@Override
	public String getApiMethodName() {
		return "app/6/list.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		ObjectHashMap objectMap = new ObjectHashMap();
		objectMap.put("ageId", ageId);
		return objectMap;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public Class<SongResponse> getResponseClass() {
		return SongResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
	}

	public int getAgeId() {
		return ageId;
	}

	public void setAgeId(int ageId) {
		this.ageId = ageId;
	}

}
