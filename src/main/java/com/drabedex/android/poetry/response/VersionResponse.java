/*
 * Reply to VersionRequest that carries one ClientVersion, which CheckVersionTask copies out when
 * it is present.
 */
package com.drabedex.android.poetry.response;

import com.drabedex.android.poetry.client.ObjectResponse;
import com.drabedex.android.poetry.domain.ClientVersion;

public class VersionResponse extends ObjectResponse{
	
	private ClientVersion clientVersion;

	
	public ClientVersion getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(ClientVersion clientVersion) {
		this.clientVersion = clientVersion;
	}	

}
