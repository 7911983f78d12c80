/*
 * Song record used both by the network lists and by favourites. Dao.saveFavSong writes each field
 * to the FAV_SONG column of the same name, and getFavSong reads them back through the setters.
 * ageId follows the 1 to 3 grouping used by MainActivity. The video and preview URLs each come in
 * a small and a big variant, and star is kept as text.
 */
package com.drabedex.android.poetry.domain;

/**
 * 歌曲
 */
public class SongEntity extends ObjectEntity {

	private int songId;
	private String songName;
	private int ageId;
	private String mp4UrlSmall;
	private String mp4UrlBig;
	private String preUrlBig;
	private String preUrlSmall;
	private String star;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public int getAgeId() {
		return ageId;
	}

	public void setAgeId(int ageId) {
		this.ageId = ageId;
	}

	public String getMp4UrlSmall() {
		return mp4UrlSmall;
	}

	public void setMp4UrlSmall(String mp4UrlSmall) {
		this.mp4UrlSmall = mp4UrlSmall;
	}

	public String getMp4UrlBig() {
		return mp4UrlBig;
	}

	public void setMp4UrlBig(String mp4UrlBig) {
		this.mp4UrlBig = mp4UrlBig;
	}

	public String getPreUrlBig() {
		return preUrlBig;
	}

	public void setPreUrlBig(String preUrlBig) {
		this.preUrlBig = preUrlBig;
	}

	public String getPreUrlSmall() {
		return preUrlSmall;
	}

	public void setPreUrlSmall(String preUrlSmall) {
		this.preUrlSmall = preUrlSmall;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

}
