/*
 * A start-up screen that reads the installed version code, starts a background version check and
 * copies assets into an icons folder under the SD path. The check reports back through
 * updateViews. When the server version is higher than the installed one, a dialog offers to
 * download it. In every other case, including a cancelled dialog, MainActivity opens after a
 * one-second delay and this screen finishes. The download task reports to the same updateViews
 * under its own task type.
 */
package com.drabedex.android.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.drabedex.android.poetry.domain.ClientVersion;
import com.drabedex.android.poetry.task.AsyncUpdate;
import com.drabedex.android.poetry.task.AsyncUpdateType;
import com.drabedex.android.poetry.task.CheckVersionTask;
import com.drabedex.android.poetry.task.UpdateSysTask;
import com.drabedex.android.poetry.util.Tools;

public class Welcome extends AbsCommonActivity implements AsyncUpdate{
	
	private CheckVersionTask checkVersionTask;
	private ClientVersion version;
	/**
	 * Stays 0 if the package lookup fails, so any positive server version then counts as newer.
	 */
	private int versionCode =0;
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		try {
			this.versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkVersionTask();
		String imgfolder = Tools.getSDPath() + "/qinbaopoetry/" + "icons";
		Tools.CopyAssets("", imgfolder, this);
	}

	
	private void checkVersionTask() {
		// The task keeps the fetched ClientVersion, which updateViews reads back from it once the
		// task reports SUCCESS.
		checkVersionTask = new CheckVersionTask(this, this,
				AsyncUpdateType.CHECK_VERSION_TASK);
		checkVersionTask.execute();
	}

	@Override
	public void updateViews(int asyncUpdateType, int result) {
		switch (asyncUpdateType) {
		case AsyncUpdateType.CHECK_VERSION_TASK:
			// SUCCESS means the check finished; every other outcome falls through to opening
			// MainActivity.
			if (result == AsyncUpdate.SUCCESS) {
				version =checkVersionTask.getClientVersion();
				if (version != null) {
					// Sversion is a string parsed as an integer. With versionCode 5, a server
					// value of "7" shows the dialog, while "5" or "4" goes straight to
					// MainActivity. A null Sversion also goes straight on.
					if (version.getSversion()!=null && versionCode<Integer.valueOf(version.getSversion())) {
						new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("检测到新版本,点击确定进行下载!")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The download task receives the fetched version and
												// reports back to updateViews as
												// DOWN_UPDATE_FILE_TASK.
												UpdateSysTask updateSysTask=new UpdateSysTask(Welcome.this,Welcome.this,
														AsyncUpdateType.DOWN_UPDATE_FILE_TASK);
												updateSysTask.execute(version);
											} 
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												
												// The Handler posts to the looper of the thread that
												// creates it, here the one delivering the dialog
												// click, so MainActivity starts one second later on
												// that thread.
												Handler handler = new Handler();
												Runnable runnable = new Runnable() {
													@Override
													public void run() {
														Welcome.this.startActivity(new Intent(
																Welcome.this,MainActivity.class));
														Welcome.this.finish();
													}
												};
												handler.postDelayed(runnable, 1000);
											}
										}).show();

					} else {
						Handler handler = new Handler();
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								Welcome.this.startActivity(new Intent(
										Welcome.this,MainActivity.class));
								Welcome.this.finish();
							}
						};
						handler.postDelayed(runnable, 1000);
					}

				} else {
					// A SUCCESS result with no ClientVersion is treated the same as an up-to-date
					// version.
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							Welcome.this.startActivity(new Intent(
									Welcome.this,MainActivity.class));
							Welcome.this.finish();
						}
					};
					handler.postDelayed(runnable, 1000);
				}
			} else {
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Welcome.this.startActivity(new Intent(
								Welcome.this,MainActivity.class));
						Welcome.this.finish();
					}
				};
				handler.postDelayed(runnable, 1000);
			}
			break;
		case AsyncUpdateType.DOWN_UPDATE_FILE_TASK:
			// A failed or cancelled update download opens MainActivity after one second; after a
			// finished one UpdateSysTask offers to open the installer.
			if (result != AsyncUpdate.SUCCESS) {
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Welcome.this.startActivity(new Intent(
								Welcome.this,MainActivity.class));
						Welcome.this.finish();
					}
				};
				handler.postDelayed(runnable, 1000);
			}
			break;

		}
	
	}
	

}
