/*
 * Base AsyncTask for server calls: each task gets its own HttpObjectClient, may show a wait dialog
 * before the work, and on completion closes the dialog and reports its Integer result to
 * AsyncUpdate together with the type number given at construction, so one listener can tell tasks
 * apart. Cancellation only closes the dialog.
 */
package com.drabedex.android.poetry.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drabedex.android.poetry.client.HttpObjectClient;
import com.drabedex.android.poetry.client.ObjectClient;

/**
 * 所有任务的基类：执行期间显示等待框，完成后通知asyncUpdate
 */
public abstract class AbsCommonTask extends AsyncTask<Object, Integer, Integer> {

	protected AsyncUpdate asyncUpdate;
	protected Context mContext;
	protected ObjectClient client;

	private int asyncUpdateType;
	// 默认显示等待框
	private boolean showProgressDialog = true;
	private ProgressDialog progressDialog;

	public AbsCommonTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
		this.asyncUpdate = asyncUpdate;
		this.mContext = mContext;
		this.asyncUpdateType = asyncUpdateType;
		client = new HttpObjectClient(mContext);
	}

	/**
	 * Must be called before execute, since onPreExecute reads the flag.
	 */
	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		// A dialog needs an Activity window; other contexts skip it.
		if (showProgressDialog && mContext instanceof Activity) {
			progressDialog = ProgressDialog.show(mContext, null, "请稍候...");
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismissDialog();
		// With no listener the result is dropped after the dialog closes.
		if (asyncUpdate != null) {
			asyncUpdate.updateViews(asyncUpdateType, result);
		}
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
