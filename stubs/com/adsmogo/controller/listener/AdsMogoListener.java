package com.adsmogo.controller.listener;

import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's listener: the callbacks that VideoPlayer overrides.
 * 广告 SDK 监听接口的替身。
 */
public interface AdsMogoListener {

	void onRequestAd(String adsType);

	void onReceiveAd(ViewGroup container, String adsType);

	void onRealClickAd();

	void onFailedReceiveAd();

	void onCloseMogoDialog();

	void onCloseAd();

	void onClickAd(String adsType);
}
