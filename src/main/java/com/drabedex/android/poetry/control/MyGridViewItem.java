/*
 * A grid cell for one song that shows its cover, a tile background, a pause icon, a delete icon
 * and a download progress bar with a percentage. setView derives the local video path from the
 * song's age id and video URL. It treats the song as complete when the file exists and the dao has
 * infors for the URL, sets the tile to match, and wires the play, download and pause click and the
 * delete click. Downloaders are shared through the application's map keyed by video URL, and cells
 * coordinate through in-package broadcasts: starting a download makes other cells pause theirs,
 * and finishing one announces another URL to resume. Each downloader is handed this cell's
 * handler, whose messages drive progress, completion and toast updates.
 */
package com.drabedex.android.poetry.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.poetry.MyApplication;
import com.drabedex.android.poetry.R;
import com.drabedex.android.poetry.VideoPlayer;
import com.drabedex.android.poetry.dao.Dao;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.icss.entity.LoadInfo;
import com.drabedex.android.poetry.icss.service.Downloader;
import com.drabedex.android.poetry.net.AsyncImageBitmapLoader;
import com.drabedex.android.poetry.net.NetworkHttpManager;
import com.drabedex.android.poetry.util.Contast;
import com.drabedex.android.poetry.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.Map;

public class MyGridViewItem extends LinearLayout{
	/**
	 * Favourite mode changes deletion so that only the favourite record is removed and the file is
	 * kept. It also keeps the delete icon visible and is passed on to VideoPlayer.
	 */
	private boolean isFave=false;
	// 上下文
	private Context context;
	private Activity activity;
	private DelItemListeners delItemListener;
	private View view;
	// 展示专辑封面
	private ImageView show_img;
	// 展示主题背景
	private ImageView iv_gv;
	// 删除
	private ImageView item_del_img;
	// 暂停 -播放
	private ImageView spause_img;
	private RelativeLayout play_btn;
	// 本地文件地址
	private String filePath = "";
	/**
	 * Per-age directory under the SD path, created by setView if it is missing.
	 */
	private String folder = "";
	private AsyncImageBitmapLoader loader;
	String[] images;
	DisplayImageOptions options;
	/**
	 * 进度条
	 */
	private ProgressBar show_bar;
	private TextView percent_progress_tv;
	/**
	 * Percentage is progress over max times 100, truncated by the int cast; for example, progress
	 * 250 of max 1000 gives 25.
	 */
	private float current = 0;
	private float maxlength = 0;
	private int percent = 0;
	// 本地存在此文件
	private boolean EXIST_FILE = false;
	// 暂停播放
	private boolean loading = false;
	private String star_count = "0";
	private SongEntity songEntity;
	private MyBroadcastReciver receiver = new MyBroadcastReciver();
	private Bitmap myBitmap = null;
	/**
	 * Built with the looper of the constructing thread, so view updates from downloader messages
	 * run there; returning true marks each message as handled.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Completion: obj carries the URL, which is passed to dao.delete; the cell then
			// becomes playable and broadcasts which download to resume next.
			case IS_LOADED:
				String url = (String) msg.obj;
				dao.delete(url);
				EXIST_FILE = true;
				// 发送下一首下载广播
				sendNextSongLoad();
				show_bar.setVisibility(View.GONE);
				percent_progress_tv.setVisibility(View.GONE);
				System.out.println("--show_img7--");
				ImageLoader.getInstance().displayImage(
						songEntity.getPreUrlSmall(), show_img,options);
				canPlayStatu();
				Toast.makeText(MyGridViewItem.this.context,
						songEntity.getSongName() + "下载完成!",
						Toast.LENGTH_LONG).show();
				break;

			case INIT:
				setView();
				break;
			case TIP_HAVEDOWN:
				Toast.makeText(MyGridViewItem.this.context, "别急有其它文件在下载!",
						Toast.LENGTH_LONG).show();
				break;

			// arg1 is an increment added to the bar, and the percentage is recomputed the same way
			// as in showProgress.
			case UPDATE_ProgressBar:
				int length = msg.arg1;
				if (show_bar != null) {
					show_bar.incrementProgressBy(length);
					current = show_bar.getProgress();
					maxlength = show_bar.getMax();
					percent = (int) (current / maxlength * 100);
					if (percent_progress_tv != null) {
						percent_progress_tv.setText(String
								.valueOf(percent) + "%");
					}
				}
				break;
			case TIP_NO3G:
				Toast.makeText(MyGridViewItem.this.context,
						R.string.no_wifi_tip, Toast.LENGTH_LONG).show();
				break;
			case NOT_NET:
				Toast.makeText(MyGridViewItem.this.context,
						R.string.no_net_tip, Toast.LENGTH_LONG).show();
				break;
			case NO_SDCARD:
				Toast.makeText(MyGridViewItem.this.context,
						R.string.no_sdcard_tip, Toast.LENGTH_LONG).show();
				break;
			// Message 100 shows the paused look (pause icon, no progress); 200 switches back to
			// the progress look.
			case 100:
				spause_img.setVisibility(View.VISIBLE);
				hideProgress();
				break;
			case 200:
				spause_img.setVisibility(View.GONE);
				show_bar.setVisibility(View.VISIBLE);
				percent_progress_tv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return true;
		}
	});
	// 数据查询
	private Dao dao;
	public static final String FINISHDOWN_KEY = "FINISHDOWN_KEY";
	/**
	 * downstackFilter carries the URL being started under "SONGID_KEY"; downstackNextFilter
	 * carries the URL to resume under nextLoadUrl_Key.
	 */
	public static final String downstackFilter = "android.intent.action.downstack";
	public static final String downstackNextFilter = "android.intent.action.downstacknext";
	public static final String nextLoadUrl_Key = "nextLoadUrl_Key";


	/**
	 * Only calls the superclass: no layout is inflated and no song is set, so the view fields stay
	 * null.
	 */
	public MyGridViewItem(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout is inflated without a parent and added as this layout's single child once setup
	 * is done.
	 */
	public MyGridViewItem(Context context, SongEntity songEntity,
			AsyncImageBitmapLoader asyncImageLoader,boolean isfav, Activity activity,DisplayImageOptions options) {
		super(context);
		this.activity = activity;
		this.isFave=isfav;
		this.context=context;
		this.loader = asyncImageLoader;
		this.songEntity = songEntity;
		this.options=options;
		// dao must exist before setView runs, because setView queries it.
		dao = new Dao(context);

		view = LayoutInflater.from(context).inflate(R.layout.main_gridview_item,
				null);

		show_img = (ImageView) view.findViewById(R.id.item_img_bg);
		item_del_img = (ImageView) view.findViewById(R.id.item_del_img);
		iv_gv = (ImageView) view.findViewById(R.id.iv_gv);
		spause_img = (ImageView) view.findViewById(R.id.pause_iv);
		play_btn = (RelativeLayout) view.findViewById(R.id.gridview_item_bg);
		show_bar = (ProgressBar) view.findViewById(R.id.item_progressbar);
		percent_progress_tv = (TextView) view
				.findViewById(R.id.percent_progress_tv);

		// Runs only after the view lookups above, since setView and the status methods it calls
		// touch those fields.
		setView();
		// Any exception while loading the background is swallowed, so the tile may stay blank.
		try {
			imgfolder = Tools.getSDPath() + "/qinbaopoetry/"
					+ "icons";
			if (!Tools.isFileExist(imgfolder)) {
				// 创建目录
				Tools.createFile(imgfolder);
			}
			iv_gv.setImageBitmap(Tools.getLoacalBitmap(imgfolder + "/"
					+ "pic_bg.png"));
		} catch (Exception e) {
		}
		
		
		
		this.addView(view);
	}
	/**
	 * 重新建的格子显示到屏幕上时接过这首歌的下载进度；只为测量而建的格子不接。
	 * 格子在屏幕上时才收广播，离开时注销
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Three actions: another cell starting a download, a file deleted from the player, and a
		// request to resume the next download.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(downstackFilter);
		intentFilter.addAction(VideoPlayer.DEL_FILE_FILTER);
		intentFilter.addAction(downstackNextFilter);
		// From API 33 a dynamically registered receiver must declare its export state; these
		// actions are only sent inside this package, so it is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver,
					intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver,
					intentFilter);
		}
		Downloader downloader = MyApplication.getInstance().downloaderMap()
				.get(songEntity.getMp4UrlSmall());
		if (downloader != null) {
			downloader.setHandler(handler);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

	/**
	 * 是否收藏
	 * @param isFave
	 */
	public void setFave(boolean isFave){
		this.isFave=isFave;
	}

	/**
	 * Each attached cell gets every matching broadcast and acts only when the broadcast concerns
	 * its own song URL or song id.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Map<String, Downloader> myMap = MyApplication.getInstance()
					.downloaderMap();
			System.out.println("初始化了几个下载器!" + myMap.size());
			String action = intent.getAction();
			if (action.equals(downstackFilter)) {
				// Only cells whose video is incomplete react. A cell pauses an entry only when the
				// entry's key differs from the started URL, the entry is downloading, and the key
				// is the cell's own URL. Example: A and B are running and B is broadcast, so cell
				// A pauses A and shows its pause icon, while B keeps running.
				if(!EXIST_FILE){
					String songurl = intent.getStringExtra("SONGID_KEY");
					if (myMap != null && !myMap.isEmpty()) {
						Iterator<Map.Entry<String, Downloader>> it = myMap.entrySet()
								.iterator();
						while (it.hasNext()) {
							Map.Entry<String, Downloader> entry = it.next();
							String key = entry.getKey();
							Downloader value = entry.getValue();
							if( (songurl!=null)&& (key!=null) && (!key.equals(songurl))){
								if (value.isdownloading()) {
									if (key.equals(songEntity.getMp4UrlSmall())) {
										value.pause();
										show_bar.setVisibility(View.GONE);
										percent_progress_tv.setVisibility(View.GONE);
										spause_img.setVisibility(View.VISIBLE);
									} 
								}
							}
						}
					}
				}
			}else if (action.equals(VideoPlayer.DEL_FILE_FILTER)) {
				// A missing extra reads as -1. On a match the cell resets to the not-downloaded
				// look and starts a fresh download, unless there is no network, or getIS3G and
				// Wi-Fi are both false, in which case a toast message is posted instead.
				int songId = intent.getIntExtra(VideoPlayer.SONGID_KEY, -1);
				if (songId == songEntity.getSongId()) {
					notPlayStatu();
					item_del_img.setVisibility(View.GONE);
					System.out.println("--show_img8--");
					ImageLoader.getInstance().displayImage(
							songEntity.getPreUrlSmall(), show_img,options);
					EXIST_FILE=false;
					if (!NetworkHttpManager.isNetworkAvailable(activity)) {
						Message message = Message.obtain();
						message.what = NOT_NET;
						handler.sendMessage(message);
					} else {
						if ((!Tools.getIS3G(context))&&(!NetworkHttpManager.isWiFiActive(context))) {
							Message message = Message.obtain();
							message.what = TIP_NO3G;
							handler.sendMessage(message);
						} else {
							startDownload(songEntity.getMp4UrlSmall(),
									filePath);
						}
					}
				}
			}else if (action.equals(downstackNextFilter)) {
				// Only the cell whose URL matches resumes; the map check stays because the sender
				// took the URL from that map.
				String downUrl = intent.getStringExtra(nextLoadUrl_Key);
				if (myMap != null && !myMap.isEmpty()) {
					if( (downUrl!=null)&& (downUrl.equals(songEntity.getMp4UrlSmall())) ){
						startDownload(songEntity.getMp4UrlSmall(),
								filePath);
					}
					
				}
			}
		}
	}

	/**
	 * Public, unlike the other handler codes declared at the end of the class.
	 */
	public static final int IS_LOADED = 2;

	/**
	 * 开始下载音乐文件
	 */
	public void startDownload(String urlstr, String localfile) {
		int threadcount = 1;
		Downloader downloader = MyApplication.getInstance().downloaderMap()
				.get(urlstr);
		if (downloader == null) {
			downloader = new Downloader(urlstr, localfile,
					threadcount, context, handler);
			MyApplication.getInstance().addDownloader(urlstr, downloader);
		}
		item_del_img.setVisibility(View.VISIBLE);
		if (downloader.isdownloading()) {
			LoadInfo loadInfo = downloader.getDownloaderInfors();
			showProgress(loadInfo);
		} else {
			LoadInfo loadInfo = downloader.getDownloaderInfors();
			showProgress(loadInfo);
			if (!loading) {
				Intent intent=new Intent();
				intent.setAction(downstackFilter);
				// Restricting the broadcast to this package matches the not-exported receiver
				// registration.
				intent.setPackage(context.getPackageName());
				intent.putExtra("SONGID_KEY", songEntity.getMp4UrlSmall());
				context.sendBroadcast(intent);
				spause_img.setVisibility(View.GONE);
				downloader.download();
				Contast.isDownLoadStatu = true;
			} else {
				hideProgress();
				Contast.isDownLoadStatu = false;
			}
		}

	}

	/**
	 * 显示进度条
	 */
	private void showProgress(LoadInfo loadInfo) {
		// 显示进度条
		show_bar.setVisibility(View.VISIBLE);
		percent_progress_tv.setVisibility(View.VISIBLE);
		// 设置进度条的最大值
		show_bar.setMax(loadInfo.getFileSize());
		// 设置进度条的刻度
		show_bar.setProgress(loadInfo.getComplete());
		current = show_bar.getProgress();
		maxlength = show_bar.getMax();
		percent = (int) (current / maxlength * 100);
		if (percent_progress_tv != null) {
			percent_progress_tv.setText(String.valueOf(percent)
					+ "%");
		}
		System.out.println(loadInfo.getFileSize() + "--"
				+ loadInfo.getComplete());
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		// 隐藏进度条
		show_bar.setVisibility(View.GONE);
		percent_progress_tv.setVisibility(View.GONE);
	}

	// 展示当前item
	public void setView() {

		if (songEntity != null) {
			folder = Tools.getSDPath() + "/qinbaopoetry/"
					+ songEntity.getAgeId();
			filePath = folder + "/"
					+ Tools.fileName(songEntity.getMp4UrlSmall());
			if (!Tools.isFileExist(folder)) {
				// 创建目录
				Tools.createFile(folder);
			}
			// isHasInfors is queried up to twice here, once per branch test.
			if ((Tools.isFileExist(filePath) && dao
					.isHasInfors(songEntity.getMp4UrlSmall()))) {
				EXIST_FILE = true;
			} else if ((Tools.isFileExist(filePath) && !dao
					.isHasInfors(songEntity.getMp4UrlSmall()))) {
				EXIST_FILE = false;
				spause_img.setVisibility(View.VISIBLE);
				if (MyApplication.getInstance().downloaderMap() != null
						&& !MyApplication.getInstance().downloaderMap()
								.isEmpty()) {
					Downloader downloader = MyApplication.getInstance()
							.downloaderMap().get(songEntity.getMp4UrlSmall());
					if (downloader != null) {
						if (downloader.isdownloading()) {
							downloader.pause();
							this.startDownload(songEntity.getMp4UrlSmall(),
									filePath);
						} else {
							loading = true;
							this.startDownload(songEntity.getMp4UrlSmall(),
									filePath);
						}
					} else {
						loading = true;
						this.startDownload(songEntity.getMp4UrlSmall(),
								filePath);
					}
				} else {
					loading = true;
					this.startDownload(songEntity.getMp4UrlSmall(), filePath);
				}
			} else {
				EXIST_FILE = false;
			}
			// star_count is copied from the song here and not read again in this class.
			star_count = songEntity.getStar();
		}

		
		// Both paths set pic_bg.png; canPlayStatu also hides the pause icon.
		if (!EXIST_FILE) {
			notPlayStatu();
		} else {
			canPlayStatu();
		}
		if (songEntity != null) {
			// Confirms with a dialog first. A confirmed delete dereferences delItemListener
			// without a check, so setDelItemListener must be called before then.
			item_del_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("温馨提示")
					.setMessage("确定要删除\"" + songEntity.getSongName()+"\"").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Favourite mode removes only the favourite record and tells
									// the listener; the file stays on disk.
									if(isFave){
										 dao.deleteFav(String.valueOf(songEntity.getSongId()));
										 delItemListener.delItem(songEntity, isFave);
									}else{
										// 初始化下载器存在数据
										if (MyApplication.getInstance().downloaderMap() != null
												&& !MyApplication.getInstance().downloaderMap()
														.isEmpty()) {
											if (MyApplication.getInstance().downloaderMap()
													.containsKey(songEntity.getMp4UrlSmall())) {
												Downloader downloader = MyApplication
														.getInstance().downloaderMap()
														.get(songEntity.getMp4UrlSmall());

												if (downloader.isdownloading()) {
													downloader.stop();
													downloader.delete(songEntity.getMp4UrlSmall());
												} else {
													downloader.delete(songEntity.getMp4UrlSmall());
												}
											}
										} else {
											if (!dao.isHasInfors(songEntity.getMp4UrlSmall())) {
												dao.delete(songEntity.getMp4UrlSmall());
											}
										}
										// After the file goes, any favourite record for the song
										// is removed too, and the cell returns to the
										// not-downloaded look.
										Tools.delFile(filePath);
										// 删除是否有收藏
										if (dao.isHasSong(String.valueOf(songEntity.getSongId()))) {
											dao.deleteFav(String.valueOf(songEntity.getSongId()));
									   	}
										
										notPlayStatu();
										//调用删除接口
										delItemListener.delItem(songEntity, isFave);
										item_del_img.setVisibility(View.GONE);
										show_bar.setVisibility(View.GONE);
										percent_progress_tv.setVisibility(View.GONE);
										ImageLoader.getInstance().displayImage(
												songEntity.getPreUrlSmall(), show_img,options);
										spause_img.setVisibility(View.GONE);
										EXIST_FILE=false;
									}
									
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();

				}
			});
			// The delete icon stays only for favourites or when the file is on disk.
			if (!Tools.isFileExist(filePath) && !isFave) {
				item_del_img.setVisibility(View.GONE);
			}
			// imgfilePath is built from the cover URL here but only printed; the cover itself is
			// loaded by ImageLoader from the URL.
			imgfolder = Tools.getSDPath() + "/qinbaopoetry/"
					+ "icons";
			imgfilePath = imgfolder + "/"
					+ Tools.fileName(songEntity.getPreUrlSmall());
			if (!Tools.isFileExist(imgfolder)) {
				// 创建目录
				Tools.createFile(imgfolder);
			}
			
			System.out.println(imgfilePath);
			ImageLoader.getInstance().displayImage(
					songEntity.getPreUrlSmall(), show_img,options);
			
			// Down, move or ACTION_MASK events switch to the pressed image (pic_bg_h.png), and any
			// other action restores the normal one. Returning false lets the click listener still
			// fire.
			iv_gv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_MOVE
							|| event.getAction() == MotionEvent.ACTION_MASK) {
						if (EXIST_FILE) {
							canPlayPressStatu();
						} else {
							notPlayPressStatu();
						}
					} else {
						if (EXIST_FILE) {
							canPlayStatu();
						} else {
							notPlayStatu();
						}
					}
					return false;
				}
			});
			// Checks run in order. A complete file opens VideoPlayer with the song and favourite
			// flag. Otherwise, no network, getIS3G and Wi-Fi both false, or no SD card each post a
			// toast message. Otherwise the click toggles the download: a running one is paused, or
			// else startDownload starts or resumes it.
			iv_gv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println(songEntity.getMp4UrlSmall());
					if ((Tools.isFileExist(filePath) && dao
							.isHasInfors(songEntity.getMp4UrlSmall()))) {
						// 跳转到视频播放
						Intent intent = new Intent(context, VideoPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(VideoPlayer.SONG_ENTITY_KEY,
								songEntity);
						bundle.putBoolean(VideoPlayer.ISFAV_KEY,
								isFave);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} else if (!NetworkHttpManager.isNetworkAvailable(activity)) {
						Message message = Message.obtain();
						message.what = NOT_NET;
						handler.sendMessage(message);
					} else if ((!Tools.getIS3G(context))&&(!NetworkHttpManager.isWiFiActive(context))) {
						Message message = Message.obtain();
						message.what = TIP_NO3G;
						handler.sendMessage(message);
					} else if (!Tools.checkSDCardExist()) {
						Message message = Message.obtain();
						message.what = NO_SDCARD;
						handler.sendMessage(message);
					} else {
						// Every branch clears loading first, so startDownload really starts an
						// idle downloader rather than only showing progress.
						if (MyApplication.getInstance().downloaderMap() != null
								&& !MyApplication.getInstance().downloaderMap()
										.isEmpty()) {
							Downloader downloader = MyApplication.getInstance()
									.downloaderMap()
									.get(songEntity.getMp4UrlSmall());

							if (downloader != null && downloader.isdownloading()) {
								loading = false;
								spause_img.setVisibility(View.VISIBLE);
								hideProgress();
								downloader.pause();
								Contast.isDownLoadStatu = false;
							} else {
								loading = false;
								spause_img.setVisibility(View.GONE);
								startDownload(songEntity.getMp4UrlSmall(),
										filePath);
							}
						} else {
							loading = false;
							startDownload(songEntity.getMp4UrlSmall(),
									filePath);
							item_del_img.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	/**
	 * Scratch paths rewritten by the status methods; field initialisers run before the constructor
	 * body, so the constructor's assignment is not overwritten.
	 */
	String imgfilePath = "";
	String imgfolder = "";

	/**
	 * 点击删除后回调
	 */
	public interface DelItemListeners {
		/**
		 * Called after a confirmed delete with the song and the cell's favourite flag.
		 */
		public void delItem(SongEntity songEntity,boolean isFav);
	}

	public void setDelItemListener(DelItemListeners delItemListener) {
		this.delItemListener = delItemListener;
	}
	
	/**
	 * 是否收藏
	 */
	public boolean isFave(){
		return isFave;
	}

	/**
	 * Loads pic_bg.png from the icons folder, creating the folder if it is missing. A failure
	 * before setImageBitmap is swallowed and keeps the previous image.
	 */
	private void canPlayStatu() {
		System.out.println("--canPlayStatu--");
		spause_img.setVisibility(View.GONE);
		try {
			imgfolder = Tools.getSDPath() + "/qinbaopoetry/"
					+ "icons";
			if (!Tools.isFileExist(imgfolder)) {
				// 创建目录
				Tools.createFile(imgfolder);
			}
			iv_gv.setImageBitmap(Tools.getLoacalBitmap(imgfolder + "/"
					+ "pic_bg.png"));
		} catch (Exception e) {
		}
	}

	/**
	 * Pressed look for a playable song: pic_bg_h.png with the pause icon hidden.
	 */
	private void canPlayPressStatu() {
		System.out.println("--canPlayPressStatu--");
		spause_img.setVisibility(View.GONE);
		try {
			imgfolder = Tools.getSDPath() + "/qinbaopoetry/"
					+ "icons";
			if (!Tools.isFileExist(imgfolder)) {
				// 创建目录
				Tools.createFile(imgfolder);
			}
			imgfilePath = imgfolder + "/" + "pic_bg_h.png";
			iv_gv.setImageBitmap(Tools.getLoacalBitmap(imgfilePath));
		} catch (Exception e) {
		}

	}

	/**
	 * Normal look for a song that is not downloaded; the pause icon is left as it is.
	 */
	private void notPlayStatu() {
		try {
			imgfolder = Tools.getSDPath() + "/qinbaopoetry/"
					+ "icons";
			if (!Tools.isFileExist(imgfolder)) {
				// 创建目录
				Tools.createFile(imgfolder);
			}
			imgfilePath = imgfolder + "/" + "pic_bg.png";
			iv_gv.setImageBitmap(Tools.getLoacalBitmap(imgfilePath));
		} catch (Exception e) {
		}
	}

	/**
	 * Pressed look for a song that is not downloaded; the pause icon is left untouched.
	 */
	private void notPlayPressStatu() {
		try {
			imgfolder = Tools.getSDPath() + "/qinbaopoetry/"
					+ "icons";
			if (!Tools.isFileExist(imgfolder)) {
				// 创建目录
				Tools.createFile(imgfolder);
			}
			imgfilePath = imgfolder + "/" + "pic_bg_h.png";
			iv_gv.setImageBitmap(Tools.getLoacalBitmap(imgfilePath));
		} catch (Exception e) {
		}

	}

	// 下载完成后发送广播，下载下一首
	private void sendNextSongLoad() {
		// 在完成之后提醒一下下栈里面看看是否还有数据需要下载
		Map<String, Downloader> myMap = MyApplication.getInstance()
				.downloaderMap();
		if (myMap != null && !myMap.isEmpty()) {
			Iterator<Map.Entry<String, Downloader>> it = myMap.entrySet()
					.iterator();
			// Only the first entry in the map's iteration order is announced, whatever its state,
			// and the cell attached with that URL calls startDownload.
			if (it.hasNext()) {
				Map.Entry<String, Downloader> entry = it.next();
				String key = entry.getKey();
				Intent intent = new Intent();
				intent.setAction(downstackNextFilter);
				intent.setPackage(context.getPackageName());
				intent.putExtra(nextLoadUrl_Key, key);
				context.sendBroadcast(intent);
			}
		}

	}

	/**
	 * Private handler codes; IS_LOADED is 2, declared above, and 100 and 200 are handled as
	 * literals.
	 */
	private final static int INIT = 0;
	private final static int UPDATE_ProgressBar = 1;
	private final static int TIP_HAVEDOWN = 3;
	private final static int TIP_NO3G = 4;
	private final static int NOT_NET = 5;
	private final static int NO_SDCARD = 6;

}
