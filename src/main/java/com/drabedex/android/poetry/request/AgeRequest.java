/*
 * Describes a call to "app/6/age.php" that takes no parameters and no timestamp and whose reply is
 * read as an AgeResponse. Its check accepts every request.
 */
package com.drabedex.android.poetry.request;

import com.drabedex.android.poetry.client.ApiRuleException;
import com.drabedex.android.poetry.client.ObjectRequest;
import com.drabedex.android.poetry.response.AgeResponse;

import java.util.Map;

public class AgeRequest implements ObjectRequest<AgeResponse> {

	@Override
	public String getApiMethodName() {
		return "app/6/age.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		return null;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {

	}

	@Override
	public Class<AgeResponse> getResponseClass() {
		return AgeResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
	}

}
