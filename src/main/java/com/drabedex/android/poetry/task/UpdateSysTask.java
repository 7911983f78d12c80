/*
 * Downloads an update file named by a ClientVersion into the SD card root and shows the progress
 * in its own horizontal dialog, which appears as soon as the task is constructed. Cancelling the
 * dialog cancels the task, and onCancelled then reports CANCEL under DOWN_UPDATE_FILE_TASK. When
 * the download succeeds, an alert offers to install the file, and after starting the install it
 * ends the process; otherwise it shows a retry message.
 */
package com.drabedex.android.poetry.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabedex.android.poetry.domain.ClientVersion;
import com.drabedex.android.poetry.net.HttpConnectionWraper;
import com.drabedex.android.poetry.util.Tools;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class UpdateSysTask extends AbsCommonTask {

	private ProgressDialog progressDialog;

	private String downLoadFileName = "";

	public UpdateSysTask(AsyncUpdate asyncUpdate, Context mContext,
			int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
		// 只显示自己的下载进度框，不要基类的等待框
		setShowProgressDialog(false);
		// The dialog is built and shown here, before execute is called, so construction needs a
		// Context that can show dialogs.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("升级文件下载");
		progressDialog.setMessage("文件下载中，请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		/** 初始进度 */
		progressDialog.setProgress(0);
		/**最大刻度**/
		progressDialog.setMax(100);
		
		// A cancel from the dialog calls cancel(true), which interrupts the worker thread, so
		// onCancelled runs instead of onPostExecute.
		progressDialog.setCancelable(true);
	
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						UpdateSysTask.this.cancel(true);
					}
				});
		progressDialog.show();
	}
	

	@Override
	protected Integer doInBackground(Object... params) {
		// A null ClientVersion returns FAIL without opening a connection.
		if(params[0]!=null){			
			ClientVersion clientVersion = (ClientVersion) params[0];
			try {
				HttpConnectionWraper wrap = new HttpConnectionWraper(
						mContext,clientVersion.getFilePath());
					URLConnection conexion = wrap.getConnection();
					conexion.connect();
					int lenghtOfFile = conexion.getContentLength();															
				
					InputStream input = new BufferedInputStream(conexion.getInputStream());
					// The name saved here is the one the install button later hands to
					// Tools.installUpdateApkFile; it stays "" if the download fails before this
					// point.
					downLoadFileName = clientVersion.getClientName();
					OutputStream output = new FileOutputStream(Tools.getSDPath()+"/"+downLoadFileName);
					
					// Reads in chunks of up to 20 KB, and each chunk publishes a new percentage.
					byte data[] = new byte[20*1024];
					
					long total = 0;
					int count;
					while((count = input.read(data))!=-1){
						total+=count;
						// 服务器没给长度(-1)或长度为0时进度算不出，报0
						int tempL = lenghtOfFile > 0 ? (int)(total*100/lenghtOfFile) : 0;
						// The percentage goes to onProgressUpdate and matches the dialog's 0 to
						// 100 range; for example, 1,000,000 of 4,000,000 bytes gives 25.
						publishProgress(tempL);
						output.write(data, 0,count);
					}
					output.flush();
					output.close();
					input.close();
					
			} catch (Exception e) {		
				e.printStackTrace();
				return AsyncUpdate.FAIL;
			}
			return AsyncUpdate.SUCCESS;
		}
		
		return AsyncUpdate.FAIL;
	}
	
	
	@Override
	protected void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Always reports the DOWN_UPDATE_FILE_TASK type, whatever type was passed to the
		// constructor.
		asyncUpdate.updateViews(AsyncUpdateType.DOWN_UPDATE_FILE_TASK, AsyncUpdate.CANCEL);
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(result == AsyncUpdate.SUCCESS){
			new AlertDialog.Builder(mContext).setTitle("更新")
			.setMessage("升级文件下载完成，点击确定安装?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Hands the downloaded file to the installer, then System.exit(0) ends the
					// whole process at once.
					Tools.installUpdateApkFile(mContext,downLoadFileName);
					System.exit(0);
				}
				
			}).show();
		}else{
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("文件下载出错，请稍后重试！")
			.setPositiveButton("确定", null).show();
		}
		super.onPostExecute(result);
	}
}
