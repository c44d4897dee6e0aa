/*
 * Installs the prepared APK on its own thread, reading the HotUpdateManager singleton's activity,
 * updateType and static paths, which must be set before start(); updateType 0 picks newApkPath,
 * any other value downloadPath.
 */
package com.belsanex.hotupdate.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belsanex.hotupdate.HotUpdateManager;

import java.io.File;

/*
 * 安装线程
 * 1、有root权限时静默安装并重启应用
 * 2、没有root权限时交给系统安装器
 * 3、通知更新流程结束
 */
public final class InstallThread extends Thread {

	@Override
	public void run() {
		HotUpdateManager manager = HotUpdateManager.getInstance();
		Activity activity = manager.activity;
		// 增量更新安装合并出的apk，全量更新安装下载的apk
		String apkPath = (manager.updateType == 0) ? HotUpdateManager.newApkPath : HotUpdateManager.downloadPath;

		// Only a true root-shell result counts as installed; the -r flag replaces the existing
		// package.
		if (AppUtils.runRootCommands("pm install -r " + apkPath + "\n")) {
			AppUtils.startApp(activity.getPackageName(), activity.getClass().getName());
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}

		manager.postStatus(3, "");
	}
}
