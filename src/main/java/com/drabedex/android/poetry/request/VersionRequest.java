/*
 * Describes a call to "app/6/version.php" whose reply is read as a VersionResponse.
 * CheckVersionTask executes it to learn about the latest client.
 */
package com.drabedex.android.poetry.request;

import com.drabedex.android.poetry.client.ApiRuleException;
import com.drabedex.android.poetry.client.ObjectRequest;
import com.drabedex.android.poetry.internal.util.ObjectHashMap;
import com.drabedex.android.poetry.response.VersionResponse;

import java.util.Map;

public class VersionRequest implements ObjectRequest<VersionResponse> {

	@Override
	public String getApiMethodName() {
		return "app/6/version.php";
	}

	@Override
	public Map<String, String> getTextParams() {
		ObjectHashMap versionMap = new ObjectHashMap();
		// Every instance sends the same fixed pair keyName=ANDROID_KEY, so the request has no
		// settable state.
		versionMap.put("keyName", "ANDROID_KEY");
		return versionMap;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public Class<VersionResponse> getResponseClass() {
		return VersionResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
		
	}

}
