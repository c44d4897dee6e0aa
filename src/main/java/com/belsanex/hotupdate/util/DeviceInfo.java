/*
 * Holds device identifiers and build details in static fields, which the getters return. init
 * fills them from TelephonyManager and Build. A getter called before init returns the field's
 * initial value.
 */
package com.belsanex.hotupdate.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public final class DeviceInfo {
	/**
	 * Initial values until init runs: subscriberId and model start as a single space, deviceId and
	 * osVersion as empty strings.
	 */
	private static String deviceId = "";
	private static String subscriberId = " ";
	private static String model = " ";
	private static String osVersion = "";
	
	private static Context context;

	public static void init(Context c) {
		context = c;

		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Null IDs from TelephonyManager are stored as empty strings, so after init these two
		// getters do not return null.
		subscriberId = (tm.getSubscriberId() == null) ? "" : tm
				.getSubscriberId();
		deviceId = (tm.getDeviceId() == null) ? "" : tm.getDeviceId();

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = (wifiManager == null) ? null : wifiManager
				.getConnectionInfo();
		if (wi != null) {
			wi.getMacAddress();
			Integer.toString(wi.getIpAddress());
		}
		context.getPackageName();
		model = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
	}

    /**
     * 获取DeviceId
     * 
     * @return 返回DeviceId
     */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取SubscriberId
     * 
     * @return 返回SubscriberId
     */
    public static String getSubscriberId() {
        return subscriberId;
    }


    /**
     * 获取手机型号
     * 
     * @return 返回手机型号
     */
    public static String getModel() {
        return model;
    }

    /**
     * 获取手机系统版本号
     * 
     * @return 返回手机系统版本号
     */
    public static String getOsVersion() {
        return osVersion;
    }

}
