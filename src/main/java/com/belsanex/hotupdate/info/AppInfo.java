/*
 * Gathers, as static helpers, what the hot update reads about the host app: the download root, the
 * app id and channel name from manifest meta-data through IUtils, and the package name and version
 * code from PackageManager. serverUrl starts empty and is shared by direct assignment.
 */
package com.belsanex.hotupdate.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.belsanex.cn.ganga.base.IUtils;

/**
 * 应用信息
 */
public final class AppInfo {
	/** 热更新检查地址 */
	public static String serverUrl = "";

	/**
	 * 下载目录：外部存储根目录
	 */
	public static String getDataDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getAppId(Context context) {
		return IUtils.getAppId(context);
	}

	public static String getChannelName(Context context) {
		return IUtils.getMetaDataString(context, "channelName");
	}

	/**
	 * 获取versionCode，失败时返回0
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
