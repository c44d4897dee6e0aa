/*
 * Turns status codes from postStatus into listener calls on the handler's looper thread: 0 starts,
 * 1, 2 and 3 end with codes 2, 3 and 1, 4 reports progress, 5 asks to install.
 */
package com.belsanex.hotupdate;

import android.os.Handler;
import android.os.Message;

//消息接收处理
final class UpdateHandler extends Handler {
	private HotUpdateManager manager;

	UpdateHandler(HotUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			manager.listener
					.onHotupdateStart(manager.forceUpdate == 1);
			break;
		case 1:
			manager.listener.onHotupdateEnd(
					2, (String) msg.obj,
					manager.forceUpdate == 1);
			break;
		case 2:
			manager.listener.onHotupdateEnd(
					3, (String) msg.obj,
					manager.forceUpdate == 1);
			break;
		case 3:
			manager.listener.onHotupdateEnd(
					1, (String) msg.obj,
					manager.forceUpdate == 1);
			break;
		case 4:
			// msg.obj must be a decimal string here, as downloadFile posts it.
			manager.listener.onDownLoadProgress(
					Long.valueOf((String) msg.obj), manager.totalSize);
			break;
		case 5:
			manager.listener.onStartInstall();
			break;

		default:

			break;
		}
	}
}
