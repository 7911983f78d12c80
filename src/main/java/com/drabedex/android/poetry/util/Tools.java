/*
 * Static helpers for the app's SD-card files, bundled assets, saved settings and phone
 * identifiers. Paths are plain strings, file failures are printed or ignored rather than thrown,
 * and the settings readers go through MySharedPreferences, mapping an unset value to a default.
 */
package com.drabedex.android.poetry.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.drabedex.android.poetry.DBHelper.MySharedPreferences;

/**
 * 文件、设置和手机信息的工具方法
 */
public class Tools {

	/**
	 * SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean checkSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把assets下assetDir目录里的文件复制到dir，""是assets根目录；子目录跳过
	 */
	public static void CopyAssets(String assetDir, String dir, Context context) {
		String[] files;
		try {
			files = context.getAssets().list(assetDir);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// When list gives null, nothing is copied and no directory is made.
		if (files == null) {
			return;
		}
		// The target directory must exist before files are created in it.
		createFile(dir);
		for (String name : files) {
			// 宿主可能列出子目录里的文件(如 geoid_map/README.md)，只复制本目录下的
			if (name.indexOf('/') >= 0) {
				continue;
			}
			// Example: assetDir "fonts" and name "a.ttf" give "fonts/a.ttf"; with "" the name is
			// used alone.
			String assetPath = assetDir.length() == 0 ? name : assetDir + "/" + name;
			InputStream in;
			try {
				in = context.getAssets().open(assetPath);
			} catch (IOException e) {
				// 打不开的是目录
				continue;
			}
			OutputStream out = null;
			try {
				out = new FileOutputStream(new File(dir, name));
				byte[] buffer = new byte[1024];
				int len;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} catch (IOException e) {
				// A failed file is reported, and the loop moves on to the next name.
				e.printStackTrace();
			} finally {
				try {
					in.close();
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * url最后一个'/'后面的文件名
	 */
	public static String fileName(String url) {
		// Example: ".../files/s01.mp4" gives "s01.mp4"; with no '/', lastIndexOf is -1, so the
		// whole string comes back.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 创建目录(含上级目录)
	 */
	public static void createFile(String folder) {
		// The result of mkdirs is ignored, so an existing directory and a failure both pass
		// silently.
		new File(folder).mkdirs();
	}

	public static void delFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 读取本地图片，文件不存在时返回null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			return BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 睡眠时间(秒)，没有设置时默认30分钟
	 */
	public static int distanctSleep(Context mContext) {
		int sleep = MySharedPreferences.getInstanc(mContext).getIntConfig("DISTANCT_SLEEP");
		// A stored 0 cannot be told apart from an unset value; both become 1800 seconds.
		if (sleep == 0) {
			sleep = 30 * 60;
		}
		return sleep;
	}

	/**
	 * 是否允许用3G下载，没有设置时为false
	 */
	public static boolean getIS3G(Context mContext) {
		return MySharedPreferences.getInstanc(mContext).getBoolConfig("IS3G");
	}

	/**
	 * IMSI，取不到时返回""
	 */
	public static String getImsi(Context mContext) {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * IMEI，取不到时返回""
	 */
	public static String getImei(Context mContext) {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 安装SD卡根目录下下载好的apk
	 */
	public static void installUpdateApkFile(Context mContext, String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getSDPath(), fileName)),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
