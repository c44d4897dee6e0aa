/*
 * Does the same POST and reply handling as UpdateCheckTask, but for requests from init and
 * initWithUserId. It adds timestamped logs before the request, on an empty reply and with the raw
 * body. The reply's url, updatetype and forceupdate are stored on the manager for the download
 * step, and result picks the status posted to UpdateHandler.
 */
package com.belsanex.hotupdate;

import android.util.Log;

import com.belsanex.hotupdate.info.AppInfo;
import com.belsanex.hotupdate.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateLoggingCheckTask implements Runnable {
	private HotUpdateManager manager;
	private final JSONObject requestBody;

	UpdateLoggingCheckTask(HotUpdateManager m, JSONObject o) {
		this.manager = m;
		this.requestBody = o;
	}

	@Override
	public void run() {
		try {
			// One formatter serves all three timestamps; it is local to this run, so threads do
			// not share it.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			String    str = formatter.format(curDate);
			Log.e("hotupdate", "" + str + ": HTTPHelper start");

			AppUtils response = AppUtils.request("POST", AppInfo.serverUrl,
					null, requestBody.toString().getBytes("UTF-8"));


			// A null response or body posts status 2 with a fixed text.
			if (response == null || response.responseBody == null) {
				Date curDate1 = new Date(System.currentTimeMillis());//获取当前时间    
				String    str1 = formatter.format(curDate1);
				Log.e(manager.logTag, "" + str1 + ": 请求热更新服务器，获取的数据为空");
				manager.postStatus(2, "update fail");
			} else {
				int result = 0;
				String desc = "";
				String url = "";
				int updatetype = 0;
				int forceupdate = 0;

				Date curDate2 = new Date(System.currentTimeMillis());//获取当前时间
				String    str2 = formatter.format(curDate2);
				Log.e(manager.logTag, "" + str2 + new String(response.responseBody));

				JSONObject jObject;
				try {
					jObject = new JSONObject(
							new String(response.responseBody));

					// Each key is read only if present; a value that cannot be read as the
					// expected type throws JSONException, and the whole reply becomes result 2.
					if (jObject.has("result")) {
						result = jObject.getInt("result");
					}
					if (jObject.has("desc")) {
						desc = jObject.getString("desc");
					}
					if (jObject.has("url")) {
						url = jObject.getString("url");
						manager.updateUrl = url;
					}

					if (jObject.has("updatetype")) {
						updatetype = jObject.getInt("updatetype");
						manager.updateType = updatetype;
					}
					if (jObject.has("forceupdate")) {
						forceupdate = jObject.getInt("forceupdate");
						manager.forceUpdate = forceupdate;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = 2;
					desc = "update fail";
				}

				// Results other than 0, 1 or 2 post no status.
				if (result == 0) {
					manager.postStatus(0, "");
				} else if (result == 1) {
					manager.postStatus(1, desc);
				} else if(result == 2) {
					manager.postStatus(2, desc);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// These failures print a stack trace only, so the listener hears nothing.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
