/*
 * Sends the check request built by checkUpdate as a POST to AppInfo.serverUrl and copies url,
 * updatetype and forceupdate from the JSON reply into the manager. It then maps result to a status
 * message for UpdateHandler.
 */
package com.belsanex.hotupdate;

import android.util.Log;

import com.belsanex.hotupdate.info.AppInfo;
import com.belsanex.hotupdate.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckTask implements Runnable {
	private HotUpdateManager manager;
	private final JSONObject requestBody;

	UpdateCheckTask(HotUpdateManager m, JSONObject o) {
		this.manager = m;
		this.requestBody = o;
	}

	@Override
	public void run() {
		try {

			AppUtils response = AppUtils.request("POST", AppInfo.serverUrl,
					null, requestBody.toString().getBytes("UTF-8"));
			// No response or no body is reported as status 2.
			if (response == null || response.responseBody == null) {
				manager.postStatus(2, "update fail");
			} else {
				int result = 0;
				String desc = "";
				String url = "";
				int updatetype = 0;
				int forceupdate = 0;
				Log.e(manager.logTag, ""+ new String(response.responseBody));

				JSONObject jObject;
				try {
					jObject = new JSONObject(
							new String(response.responseBody));

					// Missing keys keep their defaults, so a reply without result is treated as 0
					// and posts status 0.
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

				// A result outside 0, 1 and 2 posts nothing, so the listener gets no callback.
				if (result == 0) {
					manager.postStatus(0, "");
				} else if (result == 1) {
					manager.postStatus(1, desc);
				} else if(result == 2) {
					manager.postStatus(2, desc);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Encoding or I/O failures are only printed; no status is posted.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
