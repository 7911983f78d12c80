/*
 * Downloads one url into localfile with several threads and can resume. getDownloaderInfors must
 * run first to create or load the byte ranges for each thread; then download() starts one
 * DownloadThread per range. Each thread writes at its own file offset, stores its progress in
 * download_info after every buffer and reports it to mHandler. The threads poll state for pause
 * and stop, and current marks the active download() run so threads from an earlier run stop. The
 * thread that completes the last range calls finish.
 */
package com.drabedex.android.poetry.icss.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drabedex.android.poetry.MyApplication;
import com.drabedex.android.poetry.control.MyGridViewItem;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.icss.entity.DownloadInfo;
import com.drabedex.android.poetry.icss.entity.LoadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程断点下载：每个线程负责文件的一段，进度存在 download_info 表里，暂停后可以续传。
 * 消息：what=1 arg1=本次写入字节数；完成 what=MyGridViewItem.IS_LOADED obj=url；连接失败 what=100
 */
public class Downloader {
	/**
	 * INIT holds before the first download and again after finish.
	 */
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final int STOP = 4;
	private static final int CONNECT_FAIL = 100;

	private String urlstr;
	private String localfile;
	private int threadcount;
	/**
	 * Volatile because setHandler runs on the UI thread while download threads send messages.
	 */
	private volatile Handler mHandler;
	private Dao dao;
	private int fileSize;
	/**
	 * Null until getDownloaderInfors runs, and null after a failed init.
	 */
	private List<DownloadInfo> infos;
	/**
	 * Volatile so each thread sees a pause or stop at its next loop check.
	 */
	private volatile int state = INIT;
	/** 当前这次 download() 的计数器；暂停后再开始时，旧线程看到它换了就退出 */
	private volatile AtomicInteger current;

	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dao = new Dao(context);
	}

	/** 进度交给屏幕上的格子 */
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 第一次：向服务器取文件大小，建本地文件，分段并保存；以后：读保存的分段
	 */
	public LoadInfo getDownloaderInfors() {
		// True when the url has no rows, for example on the first download or after delete.
		if (dao.isHasInfors(urlstr)) {
			// 在界面线程调用，联网放到子线程里，等它结束
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
			t.start();
			try {
				// Blocks the caller until init has finished.
				t.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the size returned may then still be 0.
				Thread.currentThread().interrupt();
			}
			// fileSize is 0 when init failed.
			return new LoadInfo(fileSize, 0);
		}
		infos = dao.getInfos(urlstr);
		int size = 0;
		int complete = 0;
		for (DownloadInfo info : infos) {
			// The ranges are inclusive: [0,332], [333,665] and [666,999] give 333 + 333 + 334 =
			// 1000.
			size += info.getEndPos() - info.getStartPos() + 1;
			complete += info.getCompeleteSize();
		}
		fileSize = size;
		return new LoadInfo(size, complete);
	}

	/**
	 * 取文件大小，建同样大小的本地文件，保存每个线程的区间；失败时 infos 为空
	 */
	private void init() {
		// Resets the fields so that a failure leaves infos null, which download() reports as
		// CONNECT_FAIL.
		infos = null;
		fileSize = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			int length = conn.getContentLength();
			// Content-Length is -1 when the server does not send it, so that case is rejected here
			// as well.
			if (code != HttpURLConnection.HTTP_OK || length <= 0) {
				return;
			}
			RandomAccessFile file = new RandomAccessFile(localfile, "rw");
			// The file is allocated at full size up front so each thread can seek to its own
			// offset.
			file.setLength(length);
			file.close();

			// With length 1000 and 3 threads, range is 333. The ranges are [0,332], [333,665] and
			// [666,999], so the last one takes the remainder.
			int range = length / threadcount;
			List<DownloadInfo> list = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount; i++) {
				int end = (i == threadcount - 1) ? length - 1 : (i + 1) * range - 1;
				list.add(new DownloadInfo(i, i * range, end, 0, urlstr));
			}
			dao.saveInfos(list);
			// infos is set only after the rows have been saved.
			infos = list;
			fileSize = length;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 每个区间开一个线程下载
	 */
	public void download() {
		// A second call while a download is running is ignored.
		if (state == DOWNLOADING) {
			return;
		}
		if (infos == null || infos.isEmpty()) {
			// 没取到文件大小，按连接失败处理；没有可续传的记录，离开下载队列
			state = PAUSE;
			MyApplication.getInstance().downloaderMap().remove(urlstr);
			mHandler.sendEmptyMessage(CONNECT_FAIL);
			return;
		}
		state = DOWNLOADING;
		// A new counter for each run; replacing current makes threads from an older run stop at
		// their next check.
		AtomicInteger done = new AtomicInteger();
		current = done;
		for (DownloadInfo info : infos) {
			// Every thread gets total, the number of ranges, to compare its count against.
			new DownloadThread(info, done, infos.size()).start();
		}
	}

	private class DownloadThread extends Thread {
		private DownloadInfo info;
		private AtomicInteger done;
		private int total;

		DownloadThread(DownloadInfo info, AtomicInteger done, int total) {
			this.info = info;
			this.done = done;
			this.total = total;
		}

		@Override
		public void run() {
			int length = info.getEndPos() - info.getStartPos() + 1;
			int complete = info.getCompeleteSize();
			HttpURLConnection conn = null;
			RandomAccessFile file = null;
			InputStream is = null;
			try {
				if (complete < length) {
					// For range [333,665] with 100 bytes already done, this resumes at 433 and
					// requests bytes=433-665.
					int from = info.getStartPos() + complete;
					conn = (HttpURLConnection) new URL(urlstr).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Range", "bytes=" + from + "-" + info.getEndPos());
					int code = conn.getResponseCode();
					// 200 是整个文件，只有从 0 开始时才能用
					if (code != HttpURLConnection.HTTP_PARTIAL
							&& !(code == HttpURLConnection.HTTP_OK && from == 0)) {
						throw new IOException("HTTP " + code);
					}
					file = new RandomAccessFile(localfile, "rw");
					// Each thread writes only inside its own range of the allocated file.
					file.seek(from);
					is = conn.getInputStream();
					byte[] buffer = new byte[8 * 1024];
					int len;
					// Reads at most the remaining bytes, so a thread never writes into the next
					// range, even when a 200 reply sends the whole file.
					while (state == DOWNLOADING && current == done && complete < length
							&& (len = is.read(buffer, 0, Math.min(buffer.length, length - complete))) != -1) {
						file.write(buffer, 0, len);
						complete += len;
						info.setCompeleteSize(complete);
						// Progress is saved after every buffer, so a resume repeats at most the
						// work of one buffer.
						dao.updateInfos(info.getThreadId(), complete, urlstr);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.arg1 = len;
						// arg1 is the number of bytes in this write; the receiver adds them up.
						mHandler.sendMessage(msg);
					}
					if (complete < length) {
						if (state == DOWNLOADING && current == done) {
							// 连接提前断了
							throw new IOException("connection closed early");
						}
						// 暂停或停止，记录保留
						return;
					}
				}
				// A range that was already complete on resume counts too. With total 3, the
				// increment that returns 3 calls finish.
				if (current == done && done.incrementAndGet() == total) {
					finish();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// fail only acts when this thread belongs to the current run.
				fail(done);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * 全部区间下载完：离开下载队列，通知界面
	 */
	private void finish() {
		// After stop(), completion is not reported.
		if (state == STOP) {
			return;
		}
		// Returning to INIT lets download() run again.
		state = INIT;
		// 队列在界面线程里读，所以也在界面线程里移除；它排在 IS_LOADED 消息之前
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyApplication.getInstance().downloaderMap().remove(urlstr);
			}
		});
		Message msg = Message.obtain();
		msg.what = MyGridViewItem.IS_LOADED;
		msg.obj = urlstr;
		mHandler.sendMessage(msg);
	}

	/**
	 * 连接失败：暂停，记录保留以便续传
	 */
	private synchronized void fail(AtomicInteger done) {
		// Because the method is synchronized and checks state, only the first failing thread sends
		// CONNECT_FAIL; later ones see PAUSE.
		if (state == DOWNLOADING && current == done) {
			state = PAUSE;
			mHandler.sendEmptyMessage(CONNECT_FAIL);
		}
	}

	public void pause() {
		// The threads leave at their next loop check and keep their rows for a resume.
		state = PAUSE;
	}

	public void stop() {
		// The threads stop the same way as on pause, and finish is also suppressed.
		state = STOP;
	}

	/**
	 * 删除下载记录，离开下载队列
	 */
	public void delete(String url) {
		// After this, isHasInfors returns true again, so the next getDownloaderInfors starts over
		// from the server. The local file is not touched.
		dao.delete(url);
		MyApplication.getInstance().downloaderMap().remove(url);
	}
}
