/*
 * Static entry points that forward to the HotUpdateManager singleton: the onCreate overloads start
 * an update check, onStartUpdate begins the download once a check has replied, and onStartInstall
 * starts the install thread after the listener's onStartInstall fires.
 */
package com.belsanex.hotupdate;

import android.app.Activity;

public class HotUpdate {
	/**
	 * 初始化
	 */
	public static void onCreate(Activity activity, String url,
			HotUpdateListener listener) {
		HotUpdateManager.getInstance().init(activity, url, listener);
	}


	public static void onCreate(Activity activity, String url,
			HotUpdateListener listener, boolean isFirstRequest ){
		HotUpdateManager.getInstance().checkUpdate(activity, url, listener, isFirstRequest);
	}
	/**
	 * 指定用户ID情况下初始化
	 */
	public static void onCreate(Activity activity, String url, String userId,
			HotUpdateListener listener) {
		HotUpdateManager.getInstance().initWithUserId(activity, url, userId,
				listener);
	}

	public static void onStartUpdate(){
		HotUpdateManager.getInstance().downloadUpdate();
	}

	public static void onStartInstall(){
		HotUpdateManager.startInstallThread();
	}
	
}
