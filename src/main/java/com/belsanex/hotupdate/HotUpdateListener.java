/*
 * Callbacks the host app implements; UpdateHandler invokes them on the looper thread that created
 * the manager's Handler.
 */
package com.belsanex.hotupdate;

public interface HotUpdateListener {

	/**
	 * 正常更新流程开始，会先触发这个回调
	 */
	public void onHotupdateStart(boolean isForceUpdate);

	/**
	 * 更新流程结束，同步返回结果码和描述
	 */
	public void onHotupdateEnd(int code, String desc, boolean isForceUpdate);

	/**
	 * 更新文件下载进度，如果未进入下载环节，则不会回调
	 */
	public void onDownLoadProgress(long loaded, long total);

	public void onStartInstall();
}
