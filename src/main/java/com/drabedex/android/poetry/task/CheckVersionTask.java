/*
 * Background task that executes a VersionRequest through the inherited client. It keeps any
 * ClientVersion from the reply so callers can read it later with getClientVersion.
 */
package com.drabedex.android.poetry.task;

import android.content.Context;

import com.drabedex.android.poetry.domain.ClientVersion;
import com.drabedex.android.poetry.request.VersionRequest;
import com.drabedex.android.poetry.response.VersionResponse;

public class CheckVersionTask  extends AbsCommonTask{
	
	private ClientVersion clientVersion;
	
	public CheckVersionTask(AsyncUpdate asyncUpdate,Context mContext,int asyncUpdateType){
		super(asyncUpdate, mContext, asyncUpdateType);
	}	


	@Override
	protected Integer doInBackground(Object... params) {	
		
		VersionRequest request = new VersionRequest();
		VersionResponse response;
		try {
			response = client.execute(request);
			// A null response or a reply without a version still returns SUCCESS, and
			// clientVersion keeps its earlier value, which is null unless it was set.
			if(response!=null){
				if(response.getClientVersion()!=null){
					clientVersion = response.getClientVersion();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the request, network or parsing ends the task with FAIL.
			return AsyncUpdate.FAIL;
		}				
		return AsyncUpdate.SUCCESS;
	}

	/***************************set/get******************************/
	public ClientVersion getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(ClientVersion clientVersion) {
		this.clientVersion = clientVersion;
	}
	
}
