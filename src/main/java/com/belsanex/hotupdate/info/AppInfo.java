package com.belsanex.hotupdate.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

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
		return getMetaData(context, "appId");
	}

	public static String getChannelName(Context context) {
		return getMetaData(context, "channelName");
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

	// manifest的meta-data，数字也按文本返回，没有时返回""
	private static String getMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = (metaData == null) ? null : metaData.get(name);
			return (value == null) ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
