/*
 * Plays locally stored videos from a playlist, with prev and next navigation, loop modes, a volume
 * bar, favorites, a sleep timer and controls that hide themselves. onCreate reads the chosen song
 * and a favorites flag from the intent. It builds songList from files that exist on storage and
 * are known to the Dao, binds the views, and sets the first video path. Playback is then started
 * by onResume. The songList, currentSong and video_path fields drive every song change. The
 * Handler named handler hides and shows the controls after a delay, and myHandler polls the
 * playback position into the seek bar. Sleep mode starts SleepServer and shows its countdown
 * through MyReceiver.
 */
package com.drabedex.android.poetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.service.SleepServer;
import com.drabedex.android.poetry.task.AsyncUpdate;
import com.drabedex.android.poetry.task.AsyncUpdateType;
import com.drabedex.android.poetry.task.PlayRecordTask;
import com.drabedex.android.poetry.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends AbsCommonActivity implements OnErrorListener,
		OnCompletionListener, OnClickListener, AsyncUpdate {

	/**
	 * Extra holding the Serializable SongEntity to open; its age id and small mp4 URL give the
	 * local file path.
	 */
	public static final String SONG_ENTITY_KEY = "SONG_ENTITY_KEY";
	/**
	 * Extra flag; when true the playlist is built from the Dao's favorites instead of an age list.
	 */
	public static final String ISFAV_KEY = "ISFAV_KEY";
	/**
	 * Bundle key read by MyReceiver; its int value is shown as the countdown with the minutes
	 * unit.
	 */
	public static final String UPDATE_SLEEP_KEY = "UPDATE_SLEEP_KEY";
	/**
	 * Bundle key read by MyReceiver; its int value is shown as the countdown with the seconds
	 * unit.
	 */
	public static final String UPDATE_SS_KEY = "UPDATE_SS_KEY";
	/**
	 * Extra key under which the error listener broadcasts the id of a song whose file failed to
	 * play.
	 */
	public static final String SONGID_KEY = "SONGID_KEY";
	public static final String DEL_FILE_FILTER = "android.intent.action.delfile";
	/**
	 * Also used as a message code in handler, where arg1 becomes the countdown text; it does not
	 * clash with SHOW_CONTROL (3) or HIDE_CONTROL (4).
	 */
	public static final int UPDATE_SLEEP_VALUE = 5;
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	AdsMogoLayout adsMogoLayoutCode;
	private Dao dao;
	private boolean isfave = false;
	/**
	 * Stays empty when no SongEntity arrives, and initVideo then sets no video.
	 */
	private String video_path = "";
	/**
	 * Age id of the opened song; init uses it to pick one of three lists (1, 2 or 3). Any other
	 * value gives an empty playlist unless isfave is set.
	 */
	private int whitch_load_statu = 1;
	private SongEntity songEntity;
	/**
	 * Playback position in milliseconds, saved on pause and on the pause button, and sought to on
	 * resume and on play.
	 */
	private int positions = 0;
	/**
	 * True while the user wants playback; onResume restarts the video only then, and onDestroy
	 * stops playback only then.
	 */
	private boolean isPlay = true;
	private boolean isSleep = false;
	private boolean isFull = false;

	/**
	 * The two loop flags are switched together by the loop buttons, so after any click exactly one
	 * is true; all-loop is the default.
	 */
	private boolean isOneLoop = false;
	private boolean isAllLoop = true;

	private ImageButton paly_pause_btn;
	private ImageButton pause_btn;
	private ImageButton sound_btn;
	private ImageButton close_btn;
	private ImageButton sleep_btn;
	private ImageButton single_loop_btn;
	private ImageButton all_loop_btn;
	private ImageButton fav_btn;
	private ImageButton full_screen_btn;
	private ImageButton back_btn;
	private ImageButton l_btn;
	private ImageButton r_btn;

	private TextView pre_title;
	private TextView current_tv;
	private TextView next_title;
	private TextView pre_tv;
	private TextView next_tv;
	private TextView distanct_tv;
	private TextView sleep_unit_tv;

	private SeekBar scorll_seekbar;
	private SeekBar sound_bar;

	private VideoView player_vv;

	/**
	 * Only songs whose video file exists and whose URL the Dao has recorded; the list can shrink
	 * while playing when a file fails.
	 */
	private List<SongEntity> songList = new ArrayList<SongEntity>();
	/**
	 * Index into songList of the playing song; it stays 0 when the opened song is not in the list.
	 */
	private int currentSong = 0;
	private AudioManager mAudioManager = null;
	private int maxVolume = 0;
	/**
	 * Mirrors the sound bar's progress, kept in the range 0 to maxVolume by the volume keys.
	 */
	private int currentVolume = 0;
	private LinearLayout videoplayer_top_layout;
	private LinearLayout videoplayer_bottom_layout;

	/**
	 * While true, setVolume writes 0 and sound bar moves leave currentVolume and the stream volume
	 * alone.
	 */
	private boolean isSilent = false;

	private GestureDetector gestureScanner;

	private PopupWindow sleepPopupWindow;
	private Button cancle_btn;

	private MyReceiver myReceiver;

	private final int SHOW_CONTROL = 3;
	private final int HIDE_CONTROL = 4;
	private boolean isControlShow = true;
	/**
	 * Delay in milliseconds before a pending HIDE_CONTROL message hides the controls.
	 */
	private int hideTime = 5000;

	private String imsi;
	private String imei;

	ImageView item_del_img;
	private LinearLayout adv_layout, ad_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in order: init needs isfave and whitch_load_statu from the intent, and
		// setViews needs the songList built by init. initVideo sets the video path after
		// setListeners, so the prepared listener is in place when the video becomes ready.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoplayer);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		imsi = Tools.getImsi(VideoPlayer.this);
		imei = Tools.getImei(VideoPlayer.this);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				if (b.containsKey(SONG_ENTITY_KEY)) {
					songEntity = (SongEntity) b.getSerializable(SONG_ENTITY_KEY);
					// Example path: the storage root, then "/qinbaopoetry/", the age id (say 2),
					// "/", and the file name taken from the small mp4 URL.
					if (songEntity != null) {
						video_path = Tools.getSDPath() + "/qinbaopoetry/"
								+ songEntity.getAgeId() + "/"
								+ Tools.fileName(songEntity.getMp4UrlSmall());
						whitch_load_statu = songEntity.getAgeId();
					}
				}
				if (b.containsKey(ISFAV_KEY)) {
					isfave = b.getBoolean(ISFAV_KEY);
				}
			}
		}
		dao = new Dao(VideoPlayer.this);
		init();
		findViews();
		setViews();
		setListeners();
		initVideo();
		initSleepDialog();
		boolFav();

		// These views are looked up before initAd, because initAd adds the ad view into adv_layout
		// and its receive callback shows item_del_img.
		item_del_img = (ImageView) findViewById(R.id.item_del_img);
		adv_layout = (LinearLayout) findViewById(R.id.adv_layout);
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		initAd();
		// Hides the whole ad container; it is shown again on each completion and each prev or next
		// press.
		item_del_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad_layout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Builds the ad view and adds it into adv_layout. Of the callbacks, only onReceiveAd changes
	 * the UI, by showing the close image; the rest only log.
	 */
	private void initAd() {
		adsMogoLayoutCode = new AdsMogoLayout(this,
				"YOUR_ADSMOGO_APP_ID", false);
		adsMogoLayoutCode.setAdsMogoListener(new AdsMogoListener() {
			@Override
			public void onRequestAd(String adsType) {
				System.out.println("--onRequestAd--" + adsType);
			}

			@Override
			public void onReceiveAd(ViewGroup container, String adsType) {
				System.out.println("--onReceiveAd--");
				item_del_img.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRealClickAd() {
				System.out.println("--onRealClickAd--");
			}

			@Override
			public void onFailedReceiveAd() {
				System.out.println("--onFailedReceiveAd--");
			}

			@Override
			public void onCloseMogoDialog() {
				System.out.println("--onReceiveAd--");
			}

			@Override
			public void onCloseAd() {
				System.out.println("--onCloseAd--");
			}

			@Override
			public void onClickAd(String adsType) {
				System.out.println("--onClickAd--");
			}
		});

		adv_layout.addView(adsMogoLayoutCode);
	}

	/**
	 * With isfave set the source is the favorites; otherwise the age id picks a list from
	 * MyApplication. Each entry is kept only if its file exists and the Dao has its URL. Example:
	 * the source is [A, B, C] and B's file is missing, so songList is [A, C]. If the opened song
	 * is C, the id match below sets currentSong to 1.
	 */
	private void init() {
		// 初始化歌曲列表
		List<SongEntity> templist = new ArrayList<SongEntity>();
		if (isfave) {
			templist.addAll(dao.getFavSong());
		} else {
			switch (whitch_load_statu) {
			case 1:
				templist.addAll(MyApplication.zeroToTwoList);
				break;
			case 2:
				templist.addAll(MyApplication.threeTofourList);
				break;
			case 3:
				templist.addAll(MyApplication.fiveToSixList);
				break;
			}
		}
		for (int i = 0; i < templist.size(); i++) {
			SongEntity tempEntity = templist.get(i);
			if (tempEntity != null) {
				String path = Tools.getSDPath() + "/qinbaopoetry/"
						+ tempEntity.getAgeId() + "/"
						+ Tools.fileName(tempEntity.getMp4UrlSmall());
				if (Tools.isFileExist(path)) {
					if (dao.isHasInfors(tempEntity.getMp4UrlSmall())) {
						songList.add(tempEntity);
					}
				}
			}
		}

		if (songList != null && !songList.isEmpty() && songEntity != null) {
			for (int i = 0; i < songList.size(); i++) {
				SongEntity tempEntity = songList.get(i);
				System.out.println("--" + tempEntity.getSongName());
				if (songEntity.getSongId() == tempEntity.getSongId()) {
					currentSong = i;
					break;
				}
			}
		}
	}

	/**
	 * Records a play of the given song id with the device's IMSI and IMEI through PlayRecordTask.
	 * The dialog is turned off, and the task's result reaches updateViews, which is empty here.
	 */
	private void playTask(String songId) {
		PlayRecordTask playRecordTask = new PlayRecordTask(this, this,
				AsyncUpdateType.PLAY_RECORD_TASK);
		playRecordTask.setShowProgressDialog(false);
		playRecordTask.execute(songId, imsi, imei);
	}

	@Override
	protected void findViews() {
		player_vv = (VideoView) findViewById(R.id.video_player_vv);

		paly_pause_btn = (ImageButton) findViewById(R.id.paly_btn);
		pause_btn = (ImageButton) findViewById(R.id.pause_btn);
		sound_btn = (ImageButton) findViewById(R.id.soundlight_btn);

		close_btn = (ImageButton) findViewById(R.id.soundclose_btn);
		sleep_btn = (ImageButton) findViewById(R.id.sleeplight_btn);
		single_loop_btn = (ImageButton) findViewById(R.id.onelooplight_btn);
		all_loop_btn = (ImageButton) findViewById(R.id.alllooplight_btn);
		fav_btn = (ImageButton) findViewById(R.id.fav_btn);
		full_screen_btn = (ImageButton) findViewById(R.id.fullscreenlight_btn);

		back_btn = (ImageButton) findViewById(R.id.video_back);
		l_btn = (ImageButton) findViewById(R.id.video_lbtn);
		r_btn = (ImageButton) findViewById(R.id.video_rbtn);

		scorll_seekbar = (SeekBar) findViewById(R.id.scroll_btn);
		sound_bar = (SeekBar) findViewById(R.id.sound_bar);

		pre_tv = (TextView) findViewById(R.id.pre_song_tv);
		current_tv = (TextView) findViewById(R.id.current_song_tv);
		next_tv = (TextView) findViewById(R.id.next_song_tv);

		pre_title = (TextView) findViewById(R.id.pre_title_tv);
		next_title = (TextView) findViewById(R.id.next_title_tv);

		videoplayer_top_layout = (LinearLayout) findViewById(R.id.videoplayer_top_layout);
		videoplayer_bottom_layout = (LinearLayout) findViewById(R.id.videoplayer_bottom_layout);
	}

	/**
	 * Only sets the path and starts the hide countdown; the video actually starts in onResume,
	 * which runs after onCreate while isPlay is true and positions is 0.
	 */
	private void initVideo() {
		if (!video_path.equals("")) {
			player_vv.setVideoPath(video_path);
			cancleHideDelay();
			hideControlDelay();
			// The play is recorded under the opened SongEntity's id, which equals songList's
			// current entry when init found a match.
			playTask(String.valueOf(songEntity.getSongId()));
		}
		setPlayStatu();
	}

	/**
	 * Two or more songs show both arrows, and exactly one song hides the arrows and the neighbor
	 * titles. An empty list leaves visibility as the layout set it.
	 */
	private void setPlayStatu() {
		if (songList != null && songList.size() > 1 && !songList.isEmpty()) {
			r_btn.setVisibility(View.VISIBLE);
			l_btn.setVisibility(View.VISIBLE);
		} else if (songList != null && songList.size() == 1
				&& !songList.isEmpty()) {
			r_btn.setVisibility(View.GONE);
			l_btn.setVisibility(View.GONE);
			pre_title.setVisibility(View.GONE);
			next_tv.setVisibility(View.GONE);
			pre_tv.setVisibility(View.GONE);
			next_title.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {
		paly_pause_btn.setOnClickListener(this);
		pause_btn.setOnClickListener(this);
		single_loop_btn.setOnClickListener(this);

		// Shows the ad container, then either rewinds the same video (single loop) or moves to the
		// next song with wraparound. Example: size 3 and currentSong 2 gives 3, which wraps to 0,
		// with next 1 and previous 2.
		player_vv.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("--onCompletion--");
				ad_layout.setVisibility(View.VISIBLE);
				if (isOneLoop) {
					positions = 0;
					player_vv.seekTo(positions);
					player_vv.start();
				} else if (isAllLoop) {
					currentSong++;
					if (currentSong < 0) {
						currentSong = songList.size() - 1;
					} else {
						if (currentSong == songList.size()) {
							currentSong = 0;
						}
					}
					int next_int = currentSong + 1;
					int pre_int = currentSong - 1;

					if (next_int == songList.size()) {
						next_int = 0;
					}
					if (pre_int < 0) {
						pre_int = songList.size() - 1;
					}

					current_tv.setText(songList.get(currentSong).getSongName());

					next_tv.setText(songList.get(next_int).getSongName());
					pre_tv.setText(songList.get(pre_int).getSongName());
					video_path = Tools.getSDPath()
							+ "/qinbaopoetry/"
							+ songList.get(currentSong).getAgeId()
							+ "/"
							+ Tools.fileName(songList.get(currentSong)
									.getMp4UrlSmall());
					player_vv.setVideoPath(video_path);
					playTask(String.valueOf(songList.get(currentSong)
							.getSongId()));
					player_vv.start();
				}
				boolFav();
			}
		});

		// Seek bar units become milliseconds of the prepared video, and one PROGRESS_CHANGED
		// message starts the polling loop in myHandler.
		player_vv.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				scorll_seekbar.setMax(player_vv.getDuration());
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				cancleHideDelay();
				hideControlDelay();
			}
		});

		scorll_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The check on fromUser matters because the polling loop also sets progress;
				// without it each tick would seek the video to where it already is.
				if (fromUser) {
					player_vv.seekTo(progress);
				}
			}
		});

		sound_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Volume key presses also reach here through setProgress, which is how they change
				// the stream volume. While muted, the bar still moves but the volume is not
				// applied.
				if (!isSilent) {
					currentVolume = progress;
					setVolume(progress);
				}
				cancleHideDelay();
				hideControlDelay();
			}
		});

		// Runs when the current file fails to play. The song's id is broadcast under
		// DEL_FILE_FILTER, its file is deleted, and it is dropped from the playlist. The opened
		// song may not be in the playlist (then it is not dropped). Returning true marks the
		// error as handled, so MediaPlayer does not also call the completion listener.
		player_vv.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				player_vv.stopPlayback();
				Toast.makeText(VideoPlayer.this,
						"视频文件不完整，本程序正在重新下载该文件", Toast.LENGTH_LONG).show();
				// True only when the failing path is the current playlist entry's path; otherwise
				// the opened SongEntity's id is broadcast.
				boolean inList = !songList.isEmpty() && video_path.equals(Tools.getSDPath()
						+ "/qinbaopoetry/" + songList.get(currentSong).getAgeId() + "/"
						+ Tools.fileName(songList.get(currentSong).getMp4UrlSmall()));
				Intent intent = new Intent();
				intent.setAction(DEL_FILE_FILTER);
				intent.putExtra(SONGID_KEY, inList ? songList.get(currentSong)
						.getSongId() : songEntity.getSongId());
				VideoPlayer.this.sendBroadcast(intent);
				Tools.delFile(video_path);
				if (inList) {
					songList.remove(currentSong);
				}
				player_vv.stopPlayback();
				setNotFull();

				// After the remove, the following song has shifted into index currentSong, so no
				// increment is needed. Example: size 3 and index 2 fails, so size becomes 2, and 2
				// >= 2 wraps currentSong to 0. An emptied list closes the screen.
				if (songList != null && !songList.isEmpty()) {
					if (currentSong >= songList.size()) {
						currentSong = 0;
					} else if (currentSong < 0) {
						currentSong = songList.size() - 1;
					}
					int next_int = currentSong + 1;
					int pre_int = currentSong - 1;
					current_tv.setText(songList.get(currentSong).getSongName());

					if (next_int < 0) {
						next_int = songList.size() - 1;
					} else {
						if (next_int >= songList.size()) {
							next_int = 0;
						}
					}
					if (pre_int < 0) {
						pre_int = songList.size() - 1;
					} else {
						if (pre_int >= songList.size()) {
							pre_int = 0;
						}
					}
					next_tv.setText(songList.get(next_int).getSongName());
					pre_tv.setText(songList.get(pre_int).getSongName());

					video_path = Tools.getSDPath()
							+ "/qinbaopoetry/"
							+ songList.get(currentSong).getAgeId()
							+ "/"
							+ Tools.fileName(songList.get(currentSong)
									.getMp4UrlSmall());
					player_vv.setVideoPath(video_path);
					playTask(String.valueOf(songList.get(currentSong)
							.getSongId()));
					player_vv.start();
					boolFav();
					paly_pause_btn.setVisibility(View.GONE);
					pause_btn.setVisibility(View.VISIBLE);

				} else {
					VideoPlayer.this.finish();
				}
				return true;
			}
		});

		// Single tap shows hidden controls and restarts the hide countdown, or only restarts it
		// when the controls are shown; double tap toggles full screen. onTouchEvent feeds this
		// detector.
		gestureScanner = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					// 单击确定
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (!isControlShow) {
							setNotFull();
							cancleHideDelay();
							hideControlDelay();
						} else {
							cancleHideDelay();
							hideControlDelay();
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (isFull) {
							setNotFull();
							cancleHideDelay();
							hideControlDelay();
						} else {
							setFull();
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						super.onLongPress(e);
					}

				});

		all_loop_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		l_btn.setOnClickListener(this);
		r_btn.setOnClickListener(this);
		fav_btn.setOnClickListener(this);
		sound_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		sleep_btn.setOnClickListener(this);
		full_screen_btn.setOnClickListener(this);
	}

	/**
	 * Flag 0 changes the music stream volume without showing the system volume UI.
	 */
	private void setVolume(int index) {
		// 设置当前设备的音量
		if (isSilent) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		} else {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		}
	}

	/**
	 * Fills the current, previous and next titles with wraparound. Example: 3 songs and
	 * currentSong 0 show song 1 as next and song 2 as previous. The visible loop button shows the
	 * active mode, and the sound bar starts at the system music volume.
	 */
	@Override
	protected void setViews() {
		// 设置按钮的状态
		if (songList != null && !songList.isEmpty()) {
			int next_int = currentSong + 1;
			int pre_int = currentSong - 1;
			current_tv.setText(songList.get(currentSong).getSongName());

			if (next_int == songList.size()) {
				next_int = 0;
			}
			if (pre_int < 0) {
				pre_int = songList.size() - 1;
			}
			next_tv.setText(songList.get(next_int).getSongName());
			pre_tv.setText(songList.get(pre_int).getSongName());

		}

		if (isAllLoop) {
			all_loop_btn.setVisibility(View.VISIBLE);
			single_loop_btn.setVisibility(View.GONE);
		} else {
			all_loop_btn.setVisibility(View.GONE);
			single_loop_btn.setVisibility(View.VISIBLE);
		}

		sound_bar.setMax(maxVolume);
		sound_bar.setProgress(currentVolume);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * The sleep service is stopped together with the screen only while sleep mode is on. The
	 * progress polling and the sleep receiver end with the screen.
	 */
	@Override
	protected void onDestroy() {
		if (isPlay) {
			player_vv.stopPlayback();
		}
		myHandler.removeMessages(PROGRESS_CHANGED);
		// myReceiver exists only after the sleep button was pressed and is nulled by the dialog's
		// cancel button, so this check avoids unregistering a receiver that is not registered.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}

		if (isSleep) {
			stopService(new Intent(VideoPlayer.this, SleepServer.class));
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saving here lets onResume seek back to the same point after the activity returns.
		positions = player_vv.getCurrentPosition();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (isPlay) {
			player_vv.seekTo(positions);
			player_vv.start();
			cancleHideDelay();
			hideControlDelay();
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Play seeks to the position saved by pause, onPause or a loop rewind, then starts and
		// swaps to the pause button.
		if (v.equals(paly_pause_btn)) {
			cancleHideDelay();
			hideControlDelay();
			player_vv.seekTo(positions);
			player_vv.start();
			isPlay = true;
			paly_pause_btn.setVisibility(View.GONE);
			pause_btn.setVisibility(View.VISIBLE);
		} else if (v.equals(pause_btn)) {
			cancleHideDelay();
			hideControlDelay();
			positions = player_vv.getCurrentPosition();
			player_vv.pause();
			isPlay = false;
			paly_pause_btn.setVisibility(View.VISIBLE);
			pause_btn.setVisibility(View.GONE);
		} else if (v.equals(back_btn)) {
			finish();
		} else if (v.equals(l_btn)) {
			ad_layout.setVisibility(View.VISIBLE);
			cancleHideDelay();
			hideControlDelay();
			currentSong--;
			if (currentSong < 0) {
				currentSong = songList.size() - 1;
			} else {
				if (currentSong == songList.size()) {
					currentSong = 0;
				}
			}
			int next_int = currentSong + 1;
			int pre_int = currentSong - 1;

			if (next_int < 0) {
				next_int = songList.size() - 1;
			} else {
				if (next_int >= songList.size()) {
					next_int = 0;
				}
			}
			if (pre_int < 0) {
				pre_int = songList.size() - 1;
			} else {
				if (pre_int >= songList.size()) {
					pre_int = 0;
				}
			}

			next_tv.setText(songList.get(next_int).getSongName());
			pre_tv.setText(songList.get(pre_int).getSongName());

			current_tv.setText(songList.get(currentSong).getSongName());

			video_path = Tools.getSDPath()
					+ "/qinbaopoetry/"
					+ songList.get(currentSong).getAgeId()
					+ "/"
					+ Tools.fileName(songList.get(currentSong)
							.getMp4UrlSmall());
			player_vv.setVideoPath(video_path);
			playTask(String.valueOf(songList.get(currentSong).getSongId()));
			player_vv.start();
			boolFav();
			paly_pause_btn.setVisibility(View.GONE);
			pause_btn.setVisibility(View.VISIBLE);
		} else if (v.equals(r_btn)) {
			ad_layout.setVisibility(View.VISIBLE);
			cancleHideDelay();
			hideControlDelay();
			currentSong++;
			if (currentSong < 0) {
				currentSong = songList.size() - 1;
			} else {
				if (currentSong >= songList.size()) {
					currentSong = 0;
				}
			}
			int next_int = currentSong + 1;
			int pre_int = currentSong - 1;

			if (next_int < 0) {
				next_int = songList.size() - 1;
			} else {
				if (next_int >= songList.size()) {
					next_int = 0;
				}
			}
			if (pre_int < 0) {
				pre_int = songList.size() - 1;
			} else {
				if (pre_int >= songList.size()) {
					pre_int = 0;
				}
			}

			next_tv.setText(songList.get(next_int).getSongName());
			pre_tv.setText(songList.get(pre_int).getSongName());

			current_tv.setText(songList.get(currentSong).getSongName());

			video_path = Tools.getSDPath()
					+ "/qinbaopoetry/"
					+ songList.get(currentSong).getAgeId()
					+ "/"
					+ Tools.fileName(songList.get(currentSong)
							.getMp4UrlSmall());
			player_vv.setVideoPath(video_path);
			playTask(String.valueOf(songList.get(currentSong).getSongId()));
			player_vv.start();
			boolFav();
			paly_pause_btn.setVisibility(View.GONE);
			pause_btn.setVisibility(View.VISIBLE);
		} else if (v.equals(single_loop_btn)) {
			cancleHideDelay();
			hideControlDelay();
			single_loop_btn.setVisibility(View.GONE);
			all_loop_btn.setVisibility(View.VISIBLE);
			isOneLoop = false;
			isAllLoop = true;
		} else if (v.equals(all_loop_btn)) {
			cancleHideDelay();
			hideControlDelay();
			all_loop_btn.setVisibility(View.GONE);
			single_loop_btn.setVisibility(View.VISIBLE);
			isAllLoop = false;
			isOneLoop = true;
		} else if (v.equals(fav_btn)) {
			cancleHideDelay();
			hideControlDelay();
			// Like boolFav, it does nothing when the playlist is empty.
			if (songList.isEmpty()) {
				return;
			}
			SongEntity temp = songList.get(currentSong);
			if (dao.isHasSong(String.valueOf(temp.getSongId()))) {
				dao.deleteFav(String.valueOf(temp.getSongId()));
				Toast.makeText(this, "取消收藏成功!", Toast.LENGTH_LONG).show();
			} else {
				dao.saveFavSong(temp);
				Toast.makeText(this, "收藏成功!", Toast.LENGTH_LONG).show();
			}
			boolFav();
		} else if (v.equals(sound_btn) || v.equals(close_btn)) {
			cancleHideDelay();
			hideControlDelay();
			// The volume button mutes; the mute button restores the volume the bar holds.
			isSilent = v.equals(sound_btn);
			setVolume(sound_bar.getProgress());
			sound_btn.setVisibility(isSilent ? View.GONE : View.VISIBLE);
			close_btn.setVisibility(isSilent ? View.VISIBLE : View.GONE);
		} else if (v.equals(sleep_btn)) {
			// Every press registers a new receiver for the sleep countdown broadcast, in place of
			// the one before, and flips sleep mode. The service is started when sleep turns on and
			// stopped when it turns off.
			if (sleepPopupWindow != null) {
				sleepPopupWindow.showAtLocation(
						(View) findViewById(R.id.videoplayer_bottom_layout),
						Gravity.CENTER, 0, 0);
			}
			if (myReceiver != null) {
				unregisterReceiver(myReceiver);
			}
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(SleepServer.filter);
			registerReceiver(myReceiver, filter);
			cancleHideDelay();
			hideControlDelay();
			isSleep = !isSleep;
			if (isSleep) {
				sleep_btn.setImageResource(R.drawable.sleeplight);
				startService(new Intent(VideoPlayer.this, SleepServer.class));
			} else {
				sleep_btn.setImageResource(R.drawable.sleepnormal);
				stopService(new Intent(VideoPlayer.this, SleepServer.class));
			}
		} else if (v.equals(full_screen_btn)) {
			setFull();
		}
	}

	/**
	 * Used together with hideControlDelay so that at most one hide is pending; each interaction
	 * restarts the full five-second countdown.
	 */
	private void cancleHideDelay() {
		handler.removeMessages(HIDE_CONTROL);
	}

	private void hideControlDelay() {
		// The message goes to handler, which calls setFull, so hiding the controls and entering
		// full screen are the same state.
		handler.sendEmptyMessageDelayed(HIDE_CONTROL, hideTime);
	}

	/**
	 * Sets the favorite icon from whether the Dao already holds the current song's id; nothing
	 * happens when the list is empty.
	 */
	private void boolFav() {
		if (songList != null && !songList.isEmpty()) {
			SongEntity temp = songList.get(currentSong);
			if (temp != null) {
				if (dao.isHasSong(String.valueOf(temp.getSongId()))) {
					fav_btn.setImageResource(R.drawable.collight);
				} else {
					fav_btn.setImageResource(R.drawable.colnormal);
				}
			}
		}
	}

	/**
	 * isControlShow and isFull move together here and in setNotFull; the single-tap handler reads
	 * isControlShow to decide whether to restore the controls.
	 */
	private void setFull() {
		l_btn.setVisibility(View.GONE);
		r_btn.setVisibility(View.GONE);
		videoplayer_bottom_layout.setVisibility(View.GONE);
		videoplayer_top_layout.setVisibility(View.GONE);
		isFull = true;
		isControlShow = false;
	}

	private void setNotFull() {
		// setPlayStatu restores the arrows according to the playlist size, instead of always
		// showing them.
		setPlayStatu();
		videoplayer_bottom_layout.setVisibility(View.VISIBLE);
		videoplayer_top_layout.setVisibility(View.VISIBLE);
		isFull = false;
		isControlShow = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the detector does not consume fall back to the activity's default handling.
		boolean result = gestureScanner.onTouchEvent(event);
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Runs the delayed control messages and sleep countdown updates on the main thread. Returning
	 * false lets the Handler's own handleMessage run afterwards.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_CONTROL:
				setNotFull();
				break;
			case HIDE_CONTROL:
				setFull();
				break;
			case UPDATE_SLEEP_VALUE:
				if (distanct_tv != null) {
					distanct_tv.setText(String.valueOf(msg.arg1));
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void initSleepDialog() {
		// The countdown text starts at this value divided by 60; for example 1800 shows 30.
		int DISTANCT_SLEEP = Tools.distanctSleep(this);
		View view = LayoutInflater.from(this).inflate(R.layout.sleep_dialog,
				null);
		cancle_btn = (Button) view.findViewById(R.id.cancle_btn);

		distanct_tv = (TextView) view.findViewById(R.id.distanct_tv);
		distanct_tv.setText(String.valueOf(DISTANCT_SLEEP / 60));

		sleep_unit_tv = (TextView) view.findViewById(R.id.sleep_unit_tv);
		// Turns sleep mode off, stops the service and unregisters the receiver. Setting myReceiver
		// to null keeps onDestroy and the next sleep press from unregistering it again.
		cancle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isSleep = false;
				sleepPopupWindow.dismiss();
				sleep_btn.setImageResource(R.drawable.sleepnormal);

				stopService(new Intent(VideoPlayer.this, SleepServer.class));

				unregisterReceiver(myReceiver);
				myReceiver = null;
			}
		});

		// The popup fills the screen and is only shown when the sleep button is pressed.
		sleepPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

	}

	/**
	 * Polls the playback position every 100 ms and moves the seek bar. Seek bar units are
	 * milliseconds, because onPrepared sets its max to the video duration. Each message
	 * reschedules itself, so one initial message keeps the polling running until onDestroy.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				scorll_seekbar.setProgress(player_vv.getCurrentPosition());

				// The secondary progress is cleared on every tick, so it never shows a buffered
				// range.
				scorll_seekbar.setSecondaryProgress(0);

				myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void updateViews(int asyncUpdateType, int result) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys move currentVolume by one, clamped to 0 through maxVolume; for example, with
		// max 15 and current 15, up stays 15. Setting the bar triggers its listener, which applies
		// the volume, and the key is then also passed to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			currentVolume++;
			if (currentVolume > maxVolume) {
				currentVolume = maxVolume;
			}
			sound_bar.setProgress(currentVolume);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentVolume--;
			if (currentVolume < 0) {
				currentVolume = 0;
			}
			sound_bar.setProgress(currentVolume);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered on SleepServer.filter while sleep is toggled on. It copies the countdown from the
	 * broadcast into the popup; when both keys are present, the seconds value wins because it is
	 * written last.
	 */
	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {
			System.out.println("MyReceiver");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("OnReceiver");
			Bundle bundle = intent.getExtras();

			if (bundle != null && bundle.containsKey(UPDATE_SLEEP_KEY)) {
				distanct_tv.setText(String.valueOf(bundle.getInt(UPDATE_SLEEP_KEY)));
				sleep_unit_tv.setText("分钟");
			}

			if (bundle != null && bundle.containsKey(UPDATE_SS_KEY)) {
				distanct_tv.setText(String.valueOf(bundle.getInt(UPDATE_SS_KEY)));
				sleep_unit_tv.setText("秒");
			}
		}

	}

}
