// Stand-in for the channel (sign-in and billing) SDK's lifecycle hooks: they do nothing.
package com.belsanex.cn.ganga.helper;

import android.app.Activity;

public class SFOnlineHelper {

	public static void onCreate(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
