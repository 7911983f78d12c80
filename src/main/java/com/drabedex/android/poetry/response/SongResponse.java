/*
 * Response carrying the list of SongEntity objects from a song reply; getSongs returns null until
 * the list is set.
 */
package com.drabedex.android.poetry.response;

import com.drabedex.android.poetry.client.ObjectResponse;
import com.drabedex.android.poetry.domain.SongEntity;

import java.util.List;

public class SongResponse extends ObjectResponse {

	private List<SongEntity> songs;

	public List<SongEntity> getSongs() {
		return songs;
	}

	public void setSongs(List<SongEntity> songs) {
		this.songs = songs;
	}

}
