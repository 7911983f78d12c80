package com.adsmogo.adview;

import android.app.Activity;
import android.widget.LinearLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

/**
 * Stand-in for the ad SDK's view: an empty layout that shows no ad.
 * 广告 SDK 视图的替身，不显示广告，只告诉监听者没有收到广告。
 */
public class AdsMogoLayout extends LinearLayout {

	public AdsMogoLayout(Activity activity, String appId, boolean isManualRefresh) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		if (listener != null) {
			listener.onFailedReceiveAd();
		}
	}
}
