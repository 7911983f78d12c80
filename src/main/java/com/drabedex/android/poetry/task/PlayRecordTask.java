/*
 * Reports one play of a song by sending its id together with the device's IMSI and IMEI in a
 * PlayRequest. It returns SUCCESS only when the reply's return code is "1"; every other outcome,
 * including exceptions, gives FAIL.
 */
package com.drabedex.android.poetry.task;

import android.content.Context;

import com.drabedex.android.poetry.request.PlayRequest;
import com.drabedex.android.poetry.response.PlayResponse;

public class PlayRecordTask extends AbsCommonTask{
	
	public PlayRecordTask(AsyncUpdate asyncUpdate,Context mContext,int asyncUpdateType){
		super(asyncUpdate, mContext, asyncUpdateType);
	}	

	@Override
	protected Integer doInBackground(Object... params) {		
		// The params must arrive in the order song id, IMSI, IMEI, all as Strings.
		String songId = (String) params[0];
		String imsi = (String) params[1];
		String imei = (String) params[2];
		PlayRequest prq = new PlayRequest();
		PlayResponse response;
		
		try{
			prq.setSongId(songId);
			prq.setImsi(imsi);
			prq.setImei(imei);
			response = client.execute(prq);
			if(response!=null){
				// A null return code throws here, is caught and gives FAIL.
				if(response.getReturnCode().equals("1")){
					return AsyncUpdate.SUCCESS;
				}
			}
		}catch(Exception e){
			return AsyncUpdate.FAIL;
		}			
		return AsyncUpdate.FAIL;
	}	
	

}
