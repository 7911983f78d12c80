package com.drabedex.android.poetry.util;

import java.util.ArrayList;
import java.util.List;

import com.drabedex.android.poetry.domain.SongEntity;

/**
 * 全局常量和共享状态
 */
public class Contast {
	// 是否有视频正在下载
	public static boolean isDownLoadStatu = false;
	// GetSongTask取到的歌曲列表
	public static List<SongEntity> songList = new ArrayList<SongEntity>();
	// 服务器地址，请求地址为 SERVER_URL + 接口名
	public static String SERVER_URL = "http://127.0.0.1:8686/";
}
