/*
 * Sleep-timer service that counts seconds from the moment it is started and compares the count
 * with the limit from Tools.distanctSleep on every tick. Before the limit, each tick broadcasts
 * the time left under the "android.intent.action.sleep" action, in seconds or in whole minutes. At
 * the limit it stops itself and exits the whole application through MyApplication. The ticks run
 * on a Handler that reposts the runnable every second until onDestroy removes it.
 */
package com.drabedex.android.poetry.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.drabedex.android.poetry.MyApplication;
import com.drabedex.android.poetry.VideoPlayer;
import com.drabedex.android.poetry.util.Tools;

public class SleepServer extends Service {

	/** 发送广播的Action */
	public static final String filter = "android.intent.action.sleep";

	/**
	 * Number of seconds elapsed, raised by one on each tick. Only the field initialiser sets it,
	 * so onStart does not reset it.
	 */
	private int distanct_sleep = 0;

	private Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		System.out.println("========stop服务===========");
		stopSelf();
		System.gc();
		// Removes the pending tick, so the runnable does not fire after the service is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("========start服务===========");
		// The first tick comes one second after start; after that, the runnable reposts itself.
		handler.postDelayed(runnable, 1000);
	}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {			
			distanct_sleep ++;
			// The limit is read again on every tick and is measured in seconds; with a limit of
			// 600, the app exits on the 600th tick.
			if(distanct_sleep >= Tools.distanctSleep(getApplicationContext())){
				stopSelf();
				System.gc();
				MyApplication.getInstance().exit();
			}else{
				// With a limit of 600 on tick 30, the time left is 570, which is above 60, so the
				// minute key carries 570/60 = 9. Integer division floors the value, so 119 seconds
				// show as 1 minute.
				int temp = Tools.distanctSleep(getApplicationContext()) - distanct_sleep;
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// 剩余一分钟内按秒广播，否则按分钟广播
				if(temp<=60){
					b.putInt(VideoPlayer.UPDATE_SS_KEY, temp);
				}else{
					b.putInt(VideoPlayer.UPDATE_SLEEP_KEY, temp/60);
				}
				intent.putExtras(b);
				intent.setAction(filter);
				sendBroadcast(intent);							
				handler.postDelayed(this, 1000);
			}
		}
	};	

}
