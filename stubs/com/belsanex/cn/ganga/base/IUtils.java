// Stand-in for the channel SDK's utilities: reads the application's manifest meta-data.
package com.belsanex.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IUtils {

	public static String getAppId(Context context) {
		return getMetaDataString(context, "appId");
	}

	public static String getChannelId(Context context) {
		return getMetaDataString(context, "channelId");
	}

	/** The value as text (aapt stores numbers as Integer), or "" when the name is absent. */
	public static String getMetaDataString(Context context, String name) {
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
