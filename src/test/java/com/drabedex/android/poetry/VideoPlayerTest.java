/*
 * Tests the VideoPlayer screen. open() fills MyApplication.zeroToTwoList with songs 1 to 4 of age
 * 1 and writes empty files on external storage for the ones counted as downloaded. It then starts
 * the player on the chosen song, and titles() reads the playlist window as previous|current|next.
 * The tests press buttons, call the completion and error listeners held by ShadowVideoView, send
 * volume keys and advance the main looper clock. They then check the video path, titles,
 * broadcasts, Dao favourites, stream volume, popups, services and the play records the test server
 * received.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.adsmogo.adview.AdsMogoLayout;
import com.drabedex.android.poetry.DBHelper.MySharedPreferences;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.icss.entity.DownloadInfo;
import com.drabedex.android.poetry.service.SleepServer;
import com.drabedex.android.poetry.util.Contast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class VideoPlayerTest extends AppTestBase {
	/**
	 * NAMES[i - 1] is the title of song id i.
	 */
	private static final String[] NAMES = { "咏鹅", "静夜思", "春晓", "悯农" };
	private final Application app = RuntimeEnvironment.getApplication();
	private VideoPlayer player;
	private ActivityController<VideoPlayer> controller;
	/**
	 * Shadow of the player's VideoView; it exposes the path set and the listeners the player
	 * installed.
	 */
	private ShadowVideoView video;

	/** Lists songs 1-4 of age 1 as MainActivity does, downloads all but 3 (absent or half loaded), opens song id as its cell does. */
	private void open(int id, boolean half3) throws Exception {
		SongEntity start = null;
		for (int i = 1; i <= 4; i++) {
			SongEntity s = new SongEntity();
			s.setSongId(i);
			s.setSongName(NAMES[i - 1]);
			s.setAgeId(1);
			s.setMp4UrlSmall(Contast.SERVER_URL + "files/s0" + i + "_small.mp4");
			MyApplication.zeroToTwoList.add(s);
			// Song 3 gets a file only when half3 is set. Then the download record saved below also
			// exists for its URL, and the tests show it stays out of the playlist.
			if (i != 3 || half3) {
				file(i).getParentFile().mkdirs();
				new FileOutputStream(file(i)).close();
			}
			// start ends as the entity whose id matches, or null when id is outside 1 to 4.
			start = i == id ? s : start;
		}
		if (half3) {
			new Dao(app).saveInfos(Arrays.asList(new DownloadInfo(0, 0, 9999, 100, Contast.SERVER_URL + "files/s03_small.mp4")));
		}
		Intent intent = new Intent(app, VideoPlayer.class).putExtra(VideoPlayer.SONG_ENTITY_KEY, start)
				.putExtra(VideoPlayer.ISFAV_KEY, false);
		show(intent);
	}

	private void show(Intent intent) {
		controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		player = controller.get();
		video = shadowOf((VideoView) player.findViewById(R.id.video_player_vv));
	}

	/**
	 * The SONGID_KEY extra of the last broadcast sent from the application, or -1 when absent.
	 */
	private int announced() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getIntExtra(VideoPlayer.SONGID_KEY, -1);
	}

	private static File file(int id) {
		return new File(Environment.getExternalStorageDirectory(), "qinbaopoetry/1/s0" + id + "_small.mp4");
	}

	/**
	 * Joins the three title views as previous|current|next; for the playlist 1, 2, 4 on song 2
	 * this gives 咏鹅|静夜思|悯农.
	 */
	private String titles() {
		View root = player.getWindow().getDecorView();
		return text(root, R.id.pre_song_tv) + "|" + text(root, R.id.current_song_tv) + "|" + text(root, R.id.next_song_tv);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	private int shown(int id) {
		return player.findViewById(id).getVisibility();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int icon(int id) {
		return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Calls onKeyDown directly, once per press, so no key-up is sent.
	 */
	private void key(int code, int times) {
		for (int i = 0; i < times; i++) {
			player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
	}

	@Test
	public void playsTheDownloadedSongsOfTheAge() throws Exception {
		// These two ids come back as imsi and imei in the play.php record checked below.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
		open(2, false);
		// Song 3 has no file, so the list is 1, 2, 4 and song 2 sits between 1 and 4.
		assertEquals("咏鹅|静夜思|悯农", titles());
		assertEquals(file(2).getPath(), video.getVideoPath());
		// Full screen hides the top bar and the right arrow. A tap (down then up 50 ms later) and
		// 400 ms of looper time bring back the bottom bar and left arrow, and five idle seconds
		// hide the bottom bar again.
		click(R.id.fullscreenlight_btn);
		assertEquals(View.GONE, shown(R.id.videoplayer_top_layout));
		assertEquals(View.GONE, shown(R.id.video_rbtn));
		long t = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		player.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.VISIBLE, shown(R.id.videoplayer_bottom_layout));
		assertEquals(View.VISIBLE, shown(R.id.video_lbtn));
		idle(5);
		assertEquals(View.GONE, shown(R.id.videoplayer_bottom_layout));

		// The play record is posted in the background, so the test waits for it and then expects
		// exactly one request.
		until(() -> server.plays("2") > 0);
		assertEquals(1, server.plays("2"));
		assertEquals(List.of("POST /app/6/play.php {imei=861234567890123, imsi=460001234567890, songId=2}"), server.requests());
		// Next skips the missing song 3 and plays 4, whose next wraps to 1; song 3 never gets a
		// play record.
		click(R.id.video_rbtn);
		assertEquals("静夜思|悯农|咏鹅", titles());
		assertEquals(file(4).getPath(), video.getVideoPath());
		until(() -> server.plays("4") > 0);
		assertEquals(0, server.plays("3"));
		click(R.id.video_rbtn);
		assertEquals("悯农|咏鹅|静夜思", titles());
		click(R.id.video_lbtn);
		assertEquals("静夜思|悯农|咏鹅", titles());
		assertEquals(file(4).getPath(), video.getVideoPath());

		click(R.id.pause_btn);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(View.VISIBLE, shown(R.id.paly_btn));
		click(R.id.paly_btn);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, shown(R.id.paly_btn));

		// In the default mode, completion advances from song 4 to song 1.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("悯农|咏鹅|静夜思", titles());
		assertEquals(file(1).getPath(), video.getVideoPath());
		// The all-loop button switches to one-song loop. Completion then keeps song 1, rewinds the
		// 3000 ms position to 0 and starts it again.
		click(R.id.alllooplight_btn);
		assertEquals(View.VISIBLE, shown(R.id.onelooplight_btn));
		((VideoView) player.findViewById(R.id.video_player_vv)).seekTo(3000);
		video.getOnCompletionListener().onCompletion(null);
		assertEquals("悯农|咏鹅|静夜思", titles());
		assertEquals(0, ((VideoView) player.findViewById(R.id.video_player_vv)).getCurrentPosition());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		AudioManager audio = app.getSystemService(AudioManager.class);
		SeekBar bar = player.findViewById(R.id.sound_bar);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume up is clamped at the stream maximum and volume down at 0, and the sound bar
		// follows the stream each time.
		key(KeyEvent.KEYCODE_VOLUME_UP, max + 2);
		assertEquals(max, bar.getProgress());
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.KEYCODE_VOLUME_DOWN, 1);
		assertEquals(max - 1, bar.getProgress());
		key(KeyEvent.KEYCODE_VOLUME_DOWN, max + 1);
		assertEquals(0, bar.getProgress());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(KeyEvent.KEYCODE_VOLUME_UP, 1);
		assertEquals(1, bar.getProgress());

		// Once prepared, the player queues message 0 on myHandler to poll the position, and
		// destroying the screen must remove it.
		video.getOnPreparedListener().onPrepared(null);
		assertTrue(player.myHandler.hasMessages(0));
		controller.pause().stop().destroy();
		assertFalse(player.myHandler.hasMessages(0)); // the seek bar's polling ends with the screen
	}

	@Test
	public void volumeButtonMutesAndMuteButtonRestoresTheBarsVolume() throws Exception {
		open(2, false);
		until(() -> server.plays("2") > 0); // its play record is sent before the next test's server starts
		AudioManager audio = app.getSystemService(AudioManager.class);
		((SeekBar) player.findViewById(R.id.sound_bar)).setProgress(3);
		click(R.id.soundlight_btn);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.GONE, shown(R.id.soundlight_btn));
		assertEquals(View.VISIBLE, shown(R.id.soundclose_btn));
		key(KeyEvent.KEYCODE_VOLUME_UP, 1);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(R.id.soundclose_btn);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, shown(R.id.soundlight_btn));
		assertEquals(View.GONE, shown(R.id.soundclose_btn));
	}

	@Test
	public void fileThatFailsIsDeletedDroppedAndAnnounced() throws Exception {
		// With half3, the list is 1, 2, 4. The error on song 4 deletes only its file, announces id
		// 4 with DEL_FILE_FILTER and leaves 1, 2, so the titles read 2|1|2 with song 1 playing.
		open(4, true);
		video.getOnErrorListener().onError(null, 1, 0);
		assertFalse(file(4).exists());
		assertTrue(file(1).exists());
		Intent sent = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> VideoPlayer.DEL_FILE_FILTER.equals(i.getAction())).findFirst().get();
		assertEquals(4, sent.getIntExtra(VideoPlayer.SONGID_KEY, -1));
		assertEquals("静夜思|咏鹅|静夜思", titles());
		assertEquals(file(1).getPath(), video.getVideoPath());
		// With two songs left, two nexts come back round to song 1.
		click(R.id.video_rbtn);
		click(R.id.video_rbtn);
		assertEquals("静夜思|咏鹅|静夜思", titles());
		// The first error still leaves song 2 to play; the second error, with nothing left,
		// finishes the screen.
		video.getOnErrorListener().onError(null, 1, 0);
		assertFalse(player.isFinishing());
		video.getOnErrorListener().onError(null, 1, 0);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aFailingSongOutsideThePlaylistIsTheOneDeletedAndAnnounced() throws Exception {
		// The failing song 3 is deleted and announced even though it is outside the list. The
		// player then moves to song 1 of the list 1, 2, 4, so the titles read 4|1|2.
		open(3, true); // half loaded: not in the playlist
		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals(3, announced());
		assertFalse(file(3).exists());
		assertEquals("悯农|咏鹅|静夜思", titles());
		assertEquals(file(1).getPath(), video.getVideoPath());

		// Reopening the same song-3 intent on an emptied list: the favourite button stores
		// nothing, and an error still announces 3 and finishes the screen.
		MyApplication.zeroToTwoList.clear();
		show(player.getIntent()); // an empty playlist
		click(R.id.fav_btn);
		assertFalse(new Dao(app).isHasSong("3"));
		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals(3, announced());
		assertTrue(player.isFinishing());
	}

	@Test
	public void favouriteButtonAddsAndRemovesTheSong() throws Exception {
		open(2, false);
		Dao dao = new Dao(player);
		// The favourite icon follows the song shown: lit for 2, normal after moving to 4, lit
		// again back on 2.
		click(R.id.fav_btn);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(dao.isHasSong("2"));
		assertEquals(R.drawable.collight, icon(R.id.fav_btn));
		click(R.id.video_rbtn);
		assertEquals(R.drawable.colnormal, icon(R.id.fav_btn));
		click(R.id.video_lbtn);
		assertEquals(R.drawable.collight, icon(R.id.fav_btn));
		click(R.id.fav_btn);
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(dao.isHasSong("2"));
		assertEquals(R.drawable.colnormal, icon(R.id.fav_btn));
	}

	@Test
	public void sleepTimerCountsDownAndClosesEveryScreen() throws Exception {
		// A 125-second sleep setting. HelpActivity is opened first to show the timer closes other
		// screens too.
		MySharedPreferences.getInstanc(app).saveIntConfig("DISTANCT_SLEEP", 125);
		Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		open(2, false);
		click(R.id.sleeplight_btn);
		ServiceController<SleepServer> timer = startedTimer();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The countdown reads 2 at first, 1 minute after 6 seconds, then 60 seconds after 65
		// seconds, switching the unit from 分钟 to 秒.
		assertEquals("2", text(popup.getContentView(), R.id.distanct_tv));
		idle(6);
		assertEquals("1", text(popup.getContentView(), R.id.distanct_tv));
		assertEquals("分钟", text(popup.getContentView(), R.id.sleep_unit_tv));
		idle(59);
		assertEquals("60", text(popup.getContentView(), R.id.distanct_tv));
		assertEquals("秒", text(popup.getContentView(), R.id.sleep_unit_tv));

		// Cancel closes the popup and stops SleepServer. With that service destroyed, 130 seconds
		// pass with no effect.
		popup.getContentView().findViewById(R.id.cancle_btn).performClick();
		assertFalse(popup.isShowing());
		assertEquals(SleepServer.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		timer.destroy();
		idle(130);
		assertFalse(player.isFinishing());

		click(R.id.sleeplight_btn);
		startedTimer();
		// On the second run nothing closes at 124 seconds. At 125, the player and help screens
		// finish and the process is killed.
		idle(124);
		assertFalse(help.isFinishing());
		idle(1);
		assertTrue(player.isFinishing());
		assertTrue(help.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Robolectric records started services without running them, so this builds one from the
	 * recorded intent and runs onCreate and onStartCommand with flags 0 and start id 1.
	 */
	private ServiceController<SleepServer> startedTimer() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SleepServer.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(SleepServer.class, started).create().startCommand(0, 1);
	}

	@Test
	public void adAreaClosesAndShowsAgainOnTheNextTrack() throws Exception {
		open(2, false);
		// The first child of adv_layout must be the AdsMogoLayout banner.
		View ad = ((android.view.ViewGroup) player.findViewById(R.id.adv_layout)).getChildAt(0);
		assertTrue(ad instanceof AdsMogoLayout);
		// Closing the ad hides ad_layout until the track changes, whether by the next button or by
		// completion.
		click(R.id.item_del_img);
		assertEquals(View.GONE, shown(R.id.ad_layout));
		click(R.id.video_rbtn);
		assertEquals(View.VISIBLE, shown(R.id.ad_layout));
		click(R.id.item_del_img);
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, shown(R.id.ad_layout));
	}
}
