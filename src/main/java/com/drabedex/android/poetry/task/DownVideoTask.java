package com.drabedex.android.poetry.task;

import android.content.Context;
import android.util.Log;

import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.net.HttpConnectionWraper;
import com.drabedex.android.poetry.util.Contast;
import com.drabedex.android.poetry.util.Tools;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class DownVideoTask extends AbsCommonTask {

	// 正在下载的歌名：后来的任务报的是它
	private static String songName = "";
	/**
	 * A value of 10 is distinct from all the AsyncUpdate result codes, which lets onPostExecute
	 * tell a task that found another download running.
	 */
	private int DownLoadIng = 10;
	/**
	 * Must be set through setUpdateProgress before the task runs, because doInBackground calls it
	 * without checking for null.
	 */
	UpdateProgressBar updateProgressBar;
	String url;

	public DownVideoTask(AsyncUpdate asyncUpdate, Context mContext,
			int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		SongEntity myEntity = (SongEntity) params[0];
		Integer integer;
		if (!Contast.isDownLoadStatu) {
			// The flag is cleared only in onPostExecute, so both a failed and a successful
			// download release it for the next task.
			Contast.isDownLoadStatu = true;
			songName = myEntity.getSongName();
			url = myEntity.getMp4UrlSmall();
			// For example, ageId 3 gives <sd>/qinbaopoetry/3, and the folder is created if it does
			// not exist.
			String folder = Tools.getSDPath() + "/qinbaopoetry/"
					+ myEntity.getAgeId();
			String filePath = folder + "/" + Tools.fileName(url);
			if (!Tools.isFileExist(folder)) {
				Tools.createFile(folder);
			}
			try {
				System.out.println(filePath);
				HttpConnectionWraper wrap = new HttpConnectionWraper(mContext,
						url);
				URLConnection conexion = wrap.getConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();

				InputStream input = new BufferedInputStream(conexion
						.getInputStream());
				OutputStream output = new FileOutputStream(filePath);
				// Reads in chunks of up to 512 KB, and progress is reported once per chunk.
				byte data[] = new byte[512 * 1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// 服务器没给长度(-1)或长度为0时进度算不出，报0
					int tempL = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
					updateProgressBar.updateProgress(tempL, url);
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("error", String.valueOf(e.getMessage()));
				return AsyncUpdate.FAIL;
			}
			integer = AsyncUpdate.SUCCESS;
		} else {
			updateProgressBar.isLoadNow(songName);
			integer = DownLoadIng;
		}
		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only a task that owned the download clears the flag; a task that returned DownLoadIng
		// leaves it set for the running download.
		if (result != DownLoadIng) {
			Contast.isDownLoadStatu = false;
			if (result == AsyncUpdate.SUCCESS) {
				// Passes the same url that was given with every progress update, so the listener
				// can match the finished file.
				updateProgressBar.progressFinish(url);
			}
		}
		super.onPostExecute(result);
	}

	public void setUpdateProgress(UpdateProgressBar updateProgressBar) {
		this.updateProgressBar = updateProgressBar;
	}

	public interface UpdateProgressBar {
		void updateProgress(int progress, String fileUrl);

		void progressFinish(String fileUrl);

		void isLoadNow(String songName);
	}
}
