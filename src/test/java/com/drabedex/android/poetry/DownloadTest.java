/*
 * Robolectric tests of song downloading from the main screen's grid cells against a local
 * StandInServer, with the SD card shown as mounted. They cover network gating, pausing and
 * resuming with HTTP Range requests, cells rebuilt mid-download, switching between songs,
 * deletion, the favourites list, and re-downloading a file the player rejects. Progress is read
 * from the Dao rows and download threads are found by class name; a test can freeze those threads
 * by holding the main looper's message queue while it acts, then release them and deliver what
 * they posted.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;


import com.drabedex.android.poetry.DBHelper.MySharedPreferences;
import com.drabedex.android.poetry.control.MyGridViewItem;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.icss.entity.DownloadInfo;
import com.drabedex.android.poetry.icss.service.Downloader;
import com.drabedex.android.poetry.util.Contast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import server.StandInServer;

public class DownloadTest extends AppTestBase {
	/**
	 * The default sample files, also used as the expected bytes for downloads served from the
	 * default data.
	 */
	private static final Path SAMPLES = Paths.get("stubs/server/data/files");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Uses the app's own context, so it reads the same database the code under test writes.
	 */
	private final Dao dao = new Dao(app);
	/**
	 * Filled with seeded random bytes by serveBigVideo; large enough that a download can be caught
	 * partway.
	 */
	private final byte[] video = new byte[100_000];
	/**
	 * The served data folder, set only by serveBigVideo.
	 */
	private Path data;
	private MainActivity main;
	/**
	 * Kept so a test can pause and resume MainActivity.
	 */
	private ActivityController<MainActivity> mainController;

	/**
	 * Runs after AppTestBase's setup, so Tools.checkSDCardExist reports a mounted card.
	 */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aCellTapDownloadsItsSongPausesResumesWithARangeAndThenPlays() throws Exception {
		serveBigVideo();
		MyGridViewItem cell = openMain().get(0);
		String url = url("s01_small.mp4");
		// With IS3G unset and an active network that is not Wi-Fi, this tap only shows a toast.
		tap(cell);
		untilToast(main.getString(R.string.no_wifi_tip));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(cell);
		untilToast(main.getString(R.string.no_net_tip));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		List<Thread> gated;
		// Holding the main queue stops the download thread at its first progress message.
		synchronized (Looper.getMainLooper().getQueue()) {
			tap(cell);
			until(() -> done(url) > 0);
			// A second tap on a running cell pauses it.
			tap(cell);
			gated = downloadThreads();
		}
		release(gated);
		int n = done(url);
		// Partial: some bytes are saved but not all, and isHasInfors stays false until the file is
		// complete.
		assertTrue(n > 0 && n < video.length);
		assertFalse(dao.isHasInfors(url));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.pause_iv).getVisibility());
		tap(cell);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_progressbar).getVisibility());
		// Integer division: 4096 saved bytes would give 4096 * 100 / 100000 = 4, shown as "4%".
		assertEquals(n * 100 / video.length + "%",
				((TextView) cell.findViewById(R.id.percent_progress_tv)).getText().toString());
		untilToast("咏鹅下载完成!");
		// The resume asks only for the rest; for n = 4096 the header would be bytes=4096-99999.
		assertTrue(server.requests().contains("GET /files/s01_small.mp4 Range: bytes=" + n + "-" + (video.length - 1)));
		assertArrayEquals(video, Files.readAllBytes(local("s01_small.mp4").toPath()));
		assertTrue(dao.isHasInfors(url));
		// A finished file plays instead of downloading again.
		tap(cell);
		assertEquals(VideoPlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCellRebuiltDuringItsDownloadShowsItsProgressAndOneCompletion() throws Exception {
		serveBigVideo();
		// Allowing downloads on the mobile network skips the Wi-Fi check.
		MySharedPreferences.getInstanc(app).saveBoolConfig("IS3G", true);
		openMain();
		// Loading the third age group first means the later switches back and forth rebuild the
		// grid cells.
		main.findViewById(R.id.age_three_btn).performClick();
		until(() -> !MyApplication.fiveToSixList.isEmpty());
		String url = url("s01_small.mp4");
		List<Thread> gated;
		TextView percent;
		String first;
		synchronized (Looper.getMainLooper().getQueue()) {
			main.findViewById(R.id.age_one_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			tap(cells().get(0));
			until(() -> done(url) > 0);
			// Switching away and back rebuilds the grid; the new first cell must pick up the
			// running download.
			main.findViewById(R.id.age_three_btn).performClick();
			main.findViewById(R.id.age_one_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			percent = cells().get(0).findViewById(R.id.percent_progress_tv);
			first = percent.getText().toString();
			gated = downloadThreads();
		}
		release(gated);
		untilToast("咏鹅下载完成!");
		// The rebuilt cell's text moved on and was hidden at completion, and exactly one
		// completion toast appeared.
		assertNotEquals(first, percent.getText().toString());
		assertEquals(View.GONE, percent.getVisibility());
		assertEquals(1, ShadowToast.shownToastCount());
		assertArrayEquals(video, Files.readAllBytes(local("s01_small.mp4").toPath()));
	}

	@Test
	public void startingAnotherSongPausesTheRunningOneWhichResumesWhenTheOtherCompletesPastAFailedSong() throws Exception {
		serveBigVideo();
		MySharedPreferences.getInstanc(app).saveBoolConfig("IS3G", true);
		List<MyGridViewItem> cells = openMain();
		String first = url("s01_small.mp4");
		List<Thread> gated;
		// Tapped before the lock; its failure must not keep the first song from resuming later.
		tap(cells.get(2));
		synchronized (Looper.getMainLooper().getQueue()) {
			tap(cells.get(0));
			until(() -> done(first) > 0);
			// Starting another song pauses the first; the wait lasts until that song's downloader
			// reports it is no longer downloading.
			tap(cells.get(1));
			until(() -> !MyApplication.getInstance().downloaderMap().get(first).isdownloading());
			gated = downloadThreads();
		}
		assertEquals(View.VISIBLE, cells.get(0).findViewById(R.id.pause_iv).getVisibility());
		int n = done(first);
		release(gated);
		// Waits until no downloader is left in the map.
		until(() -> MyApplication.getInstance().downloaderMap().isEmpty());
		assertTrue(server.requests().contains("GET /files/s01_small.mp4 Range: bytes=" + n + "-" + (video.length - 1)));
		assertArrayEquals(video, Files.readAllBytes(local("s01_small.mp4").toPath()));
		assertArrayEquals(Files.readAllBytes(SAMPLES.resolve("s02_small.mp4")),
				Files.readAllBytes(local("s02_small.mp4").toPath()));
		assertTrue(dao.isHasInfors(first) && dao.isHasInfors(url("s02_small.mp4")));
	}

	@Test
	public void deletingASongRemovesFileRowsAndFavouriteButInFavouritesOnlyTheFavourite() throws Exception {
		for (String name : new String[] { "s01_small.mp4", "s02_small.mp4", "s03_small.mp4" }) {
			local(name).getParentFile().mkdirs();
			Files.copy(SAMPLES.resolve(name), local(name).toPath());
		}
		String partUrl = url("s02_small.mp4");
		// A saved progress row for s02; the assertions below show that deleting the song keeps
		// such rows.
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 8191, 4096, partUrl)));
		List<MyGridViewItem> cells = openMain();
		for (SongEntity song : MyApplication.zeroToTwoList) {
			dao.saveFavSong(song);
		}
		delete(cells.get(0), "确定要删除\"咏鹅\"");
		delete(cells.get(1), "确定要删除\"静夜思\"");
		// Deleting from the main grid removed both files and both favourites.
		assertFalse(local("s01_small.mp4").exists() || local("s02_small.mp4").exists());
		assertTrue(dao.isHasInfors(partUrl));
		assertFalse(dao.isHasSong("1") || dao.isHasSong("2"));
		main.findViewById(R.id.fav_list_btn).performClick();
		until(() -> cells().size() == 2);
		delete(cells().get(0), "确定要删除\"春晓\"");
		until(() -> cells().size() == 1);
		// This dialog is left unconfirmed, so song 4 and the s03 file must remain.
		cells().get(0).findViewById(R.id.item_del_img).performClick();
		assertEquals("确定要删除\"悯农\"", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Deleting in the favourites list removed only song 3's favourite entry.
		assertFalse(dao.isHasSong("3"));
		assertTrue(dao.isHasSong("4") && local("s03_small.mp4").exists());
	}

	@Test
	public void theFavouritesListAfterBackFromThePlayerDropsASongUnfavouritedThere() throws Exception {
		local("s01_small.mp4").getParentFile().mkdirs();
		Files.copy(SAMPLES.resolve("s01_small.mp4"), local("s01_small.mp4").toPath());
		openMain();
		dao.saveFavSong(MyApplication.zeroToTwoList.get(0));
		dao.saveFavSong(MyApplication.zeroToTwoList.get(1));
		main.findViewById(R.id.fav_list_btn).performClick();
		until(() -> cells().size() == 2);
		// The local s01 file makes this tap open the player instead of downloading.
		tap(cells().get(0));
		Robolectric.buildActivity(VideoPlayer.class, shadowOf(main).getNextStartedActivity()).setup().get()
				.findViewById(R.id.fav_btn).performClick();
		// Pausing and resuming acts as the return from the player; the list must then reload.
		mainController.pause().resume();
		until(() -> cells().size() == 1);
		assertEquals(1, cells().size());
		until(() -> server.plays("1") > 0); // the player's play record is sent before the next test's server starts
	}

	@Test
	public void aFileThatFailsToPlayIsDeletedAndItsCellDownloadsItAgain() throws Exception {
		MySharedPreferences.getInstanc(app).saveBoolConfig("IS3G", true);
		local("s01_small.mp4").getParentFile().mkdirs();
		// A three-byte file exists, so the tap below opens the player rather than downloading.
		Files.write(local("s01_small.mp4").toPath(), new byte[] { 1, 2, 3 });
		MyGridViewItem cell = openMain().get(0);
		tap(cell);
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// Calling the error listener directly acts as a failed playback.
		shadowOf((VideoView) player.findViewById(R.id.video_player_vv)).getOnErrorListener().onError(null, 1, 0);
		untilToast("咏鹅下载完成!");
		// The player closes itself and the file is downloaded again in full.
		assertTrue(player.isFinishing());
		assertArrayEquals(Files.readAllBytes(SAMPLES.resolve("s01_small.mp4")),
				Files.readAllBytes(local("s01_small.mp4").toPath()));
		assertTrue(dao.isHasInfors(url("s01_small.mp4")));
	}

	@Test
	public void aFailedConnectionSends100AndANewDownloaderResumesFromTheSavedRows() throws Exception {
		serveBigVideo();
		String url = url("s01_small.mp4");
		String file = tmp.newFile().getPath();
		List<Integer> what = new ArrayList<>();
		// Records the what code of each message the downloader posts.
		Handler handler = new Handler(Looper.getMainLooper(), m -> what.add(m.what));
		Downloader downloader = new Downloader(url, file, 1, app, handler);
		// The constructor already has the full size of 100000 from the server.
		assertEquals(video.length, downloader.getDownloaderInfors().getFileSize());
		// Truncating the served file ends the connection after 30000 bytes, short of the expected
		// size.
		Files.write(data.resolve("files/s01_small.mp4"), Arrays.copyOf(video, 30_000));
		downloader.download();
		// Waits for the 100 message that the failed connection posts.
		until(() -> what.contains(100));
		assertFalse(downloader.isdownloading());
		assertFalse(dao.isHasInfors(url));
		Files.write(data.resolve("files/s01_small.mp4"), video);
		Downloader again = new Downloader(url, file, 1, app, handler);
		// The new downloader starts from the 30000 bytes stored in the rows, hence the range
		// 30000-99999 below.
		assertEquals(30_000, again.getDownloaderInfors().getComplete());
		again.download();
		until(() -> what.contains(MyGridViewItem.IS_LOADED));
		assertTrue(server.requests().contains("GET /files/s01_small.mp4 Range: bytes=30000-99999"));
		assertArrayEquals(video, Files.readAllBytes(Paths.get(file)));
	}

	/** Serves a copy of the sample data whose first video is 100 KB of random bytes. */
	private void serveBigVideo() throws Exception {
		// A temporary copy, so the default data stays untouched.
		data = tmp.newFolder("data").toPath();
		Files.createDirectory(data.resolve("files"));
		Files.copy(Paths.get("stubs/server/data/songs.tsv"), data.resolve("songs.tsv"));
		// Seed 7 gives the same bytes on every run.
		new Random(7).nextBytes(video);
		Files.write(data.resolve("files/s01_small.mp4"), video);
		Files.copy(SAMPLES.resolve("s02_small.mp4"), data.resolve("files/s02_small.mp4"));
		// Restarts the server on a new port and repoints SERVER_URL, so url() and the app use this
		// data; each test calls it before openMain.
		server.stop();
		server = new StandInServer(data.toFile());
		Contast.SERVER_URL = "http://127.0.0.1:" + server.start(0) + "/";
	}

	private List<MyGridViewItem> openMain() throws InterruptedException {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// Ready once four cells are in the view tree.
		until(() -> cells().size() == 4);
		return cells();
	}

	private List<MyGridViewItem> cells() {
		List<MyGridViewItem> out = new ArrayList<>();
		collect(main.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<MyGridViewItem> out) {
		// A cell is not searched inside, so views nested in a cell are never collected.
		if (view instanceof MyGridViewItem) {
			out.add((MyGridViewItem) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void tap(MyGridViewItem cell) {
		cell.findViewById(R.id.iv_gv).performClick();
	}

	/**
	 * Checks the confirmation text, confirms, and runs the main-thread work that follows.
	 */
	private void delete(MyGridViewItem cell, String message) {
		cell.findViewById(R.id.item_del_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void untilToast(String text) throws InterruptedException {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Asserting again turns a timeout into a failure that shows both texts.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private String url(String name) {
		return Contast.SERVER_URL + "files/" + name;
	}

	private static File local(String name) {
		// Songs are saved on the SD card under qinbaopoetry/1/, for example
		// qinbaopoetry/1/s01_small.mp4.
		return new File(Environment.getExternalStorageDirectory(), "qinbaopoetry/1/" + name);
	}

	/**
	 * Sums saved progress over all rows for the URL, giving 0 when there are none; rows of 4096
	 * and 2048 give 6144.
	 */
	private int done(String url) {
		int sum = 0;
		for (DownloadInfo info : dao.getInfos(url)) {
			sum += info.getCompeleteSize();
		}
		return sum;
	}

	private static List<Thread> downloadThreads() {
		List<Thread> out = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matched by simple class name among all live threads.
			if (t.getClass().getSimpleName().equals("DownloadThread")) {
				out.add(t);
			}
		}
		return out;
	}

	/** Waits for the stopped download threads to end, then runs what they posted. */
	private static void release(List<Thread> threads) throws InterruptedException {
		for (Thread t : threads) {
			// Each thread can finish once the queue lock is free; the wait is capped at 10 seconds
			// per thread.
			t.join(10_000);
		}
		// Delivers the progress and completion messages the threads queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
