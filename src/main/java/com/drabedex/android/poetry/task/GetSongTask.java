package com.drabedex.android.poetry.task;

import android.content.Context;

import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.request.SongRequest;
import com.drabedex.android.poetry.response.SongResponse;
import com.drabedex.android.poetry.util.Contast;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the song list for an age id with a SongRequest. It gathers the songs into a private list
 * in the background and then replaces the shared Contast.songList in onPostExecute.
 */
public class GetSongTask extends AbsCommonTask {

	private List<SongEntity> list = new ArrayList<SongEntity>();

	public GetSongTask(AsyncUpdate asyncUpdate, Context mContext,
			int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		// params[0] must be an Integer age id, and it is unboxed before the try block.
		int ageId = (Integer) params[0];
		SongRequest songRequest = new SongRequest();

		try {
			songRequest.setAgeId(ageId);
			SongResponse response = client.execute(songRequest);
			// A null response throws inside the try block and gives FAIL, while an empty or
			// missing song list still gives SUCCESS with no songs.
			if (response.getSongs() != null && response.getSongs().size() > 0) {
				list.addAll(response.getSongs());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return AsyncUpdate.FAIL;
		}
		return AsyncUpdate.SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The shared list is cleared even on failure, so a failed fetch leaves Contast.songList
		// empty.
		Contast.songList.clear();
		if (result == AsyncUpdate.SUCCESS) {
			Contast.songList.addAll(list);
		}
		super.onPostExecute(result);
	}
}
