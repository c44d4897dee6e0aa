/*
 * Runs the check, download, patch and signature steps of an app update around one shared instance.
 * An init method records the activity, listener and server URL, then sends device and app fields
 * as JSON on a worker thread. That thread's reply fills updateUrl, updateType and forceUpdate.
 * downloadUpdate then fetches that URL and either patches the installed APK (updateType 0) or
 * keeps the file as a full APK, then checks its signature. Results reach the listener only through
 * postStatus and UpdateHandler.
 */
package com.belsanex.hotupdate;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belsanex.hotupdate.info.AppInfo;
import com.belsanex.hotupdate.util.AppUtils;
import com.belsanex.hotupdate.util.DeviceInfo;
import com.belsanex.hotupdate.util.InstallThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class HotUpdateManager {

	String logTag = "hotupdate";
	private static HotUpdateManager instance = null;
	public HotUpdateListener listener;
	public Activity activity;
	public String updateUrl = "";
	//全量还是增量标记位
	public int updateType = 0;
	//是否强制更新标记位
	public int forceUpdate = 0;

	/**
	 * Sent as apkflag; set to 1 when the installed APK file is missing, and nothing here resets it
	 * to 0.
	 */
	private int apkFlag = 0;

	String apkPath = "";
	public static String newApkPath = "";

	public static String downloadPath = "";
	private String packageName = "";
	/**
	 * Set only by initWithUserId, but the shared instance keeps it, so later init or checkUpdate
	 * requests also send userid.
	 */
	private String userId = "";
	/**
	 * The no-argument Handler binds to the creating thread's looper, so the first getInstance call
	 * must come from a looper thread, normally the main thread; listener callbacks run there.
	 */
	private Handler handler = new UpdateHandler(this);
	long totalSize = 0;

	public static HotUpdateManager getInstance() {

		synchronized (HotUpdateManager.class) {
			if (instance == null) {
				instance = new HotUpdateManager();
			}
			return instance;
		}
	}

	//加载so库PatchUtils
	static {
		// Runs on first use of the class: loads the native patch library and sets the patch output
		// path; downloadPath holds the data directory until downloadFile sets a file path.
		System.loadLibrary("ApkPatchLibrary");
		newApkPath = AppInfo.getDataDir() + "/GangaDemoNew.apk";
		downloadPath = AppInfo.getDataDir();
	}

	/**
	 * Percent-encodes as UTF-8 only characters at or above U+0100 and copies the rest; a segment 中
	 * becomes %E4%B8%AD, while spaces and ASCII stay unchanged.
	 */
	private static String encodeUrl(String urlStr) {
		char[] chars = urlStr.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (char ch : chars) {
			if (ch >> 8 > 0) {// 如果符合条件的话，说明此字符占用两个byte
				try {
					sb.append(URLEncoder.encode(String.valueOf(ch), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	//启动安装线程
	public static void startInstallThread(){
		InstallThread installThread = new InstallThread();
		installThread.start();
	}

	//请求更新接口
	private void requestUpdateInfo(){
		// Always includes the APK signature, unlike checkUpdate, and sends the request through
		// UpdateLoggingCheckTask on a new thread.
		final JSONObject object = new JSONObject();
		try {
			object.put("imei", DeviceInfo.getDeviceId());
			object.put("imsi", DeviceInfo.getSubscriberId());
			object.put("model", DeviceInfo.getModel());
			object.put("androidver", DeviceInfo.getOsVersion());
			object.put("appid", AppInfo.getAppId(activity));
			object.put("apkversion", AppInfo.getAppVersion(activity));
			object.put("packagename", AppInfo.getPackageName(activity));
			object.put("apksign", AppUtils.getApkSignature(apkPath));
			object.put("channelname", AppInfo.getChannelName(activity));
			object.put("apkflag", apkFlag);
			if(!userId.isEmpty()){
				object.put("userid", userId);
			}
			Log.e(logTag, object.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		UpdateLoggingCheckTask checkTask = new UpdateLoggingCheckTask(this,object);//线程
		Thread thread = new Thread(checkTask);//启动线程
		thread.start();
	}

	/**
	 * Can be called from worker threads because it only queues a Message; codes used are 0 start,
	 * 1 and 2 end, 4 progress, 5 install.
	 */
	public final void postStatus(int what, String err) {
		Message message = new Message();
		message.what = what;
		message.obj = err;
		handler.sendMessage(message);
	}

	/**
	 * 初始化数据，请求服务器接口
	 */
	public final void init(Activity activity, String url, HotUpdateListener listener){

		// System.currentTimeMillis() 从1970年1月1号到现在的毫秒数

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String    str = formatter.format(curDate);

		Log.e(logTag, "" + str + ": onCreate");

		this.activity = activity;
		this.listener = listener;
		AppInfo.serverUrl = url;
		packageName = activity.getPackageName();
		apkPath = AppUtils.getApkPath(activity, packageName);

		DeviceInfo.init(activity);
		//进入游戏是否安装了热更APP标志，默认是有更新APP
		if(!new File(apkPath).exists()){
			apkFlag = 1;
		}

		//加载请求更新接口,在这里请求接口
		requestUpdateInfo();
	}

	/**
	 * 检查更新
	 * @param isFirstRequest 为true时上传apk签名
	 */
	public final void checkUpdate(Activity activity, String url, HotUpdateListener listener, boolean isFirstRequest){
		// Same setup as init, but sends through UpdateCheckTask and computes the APK signature
		// only on a first request; otherwise apksign is sent as an empty string.
		this.activity = activity;
		this.listener = listener;
		AppInfo.serverUrl = url;
		packageName = activity.getPackageName();
		apkPath = AppUtils.getApkPath(activity, packageName);

		DeviceInfo.init(activity);
		//进入游戏是否安装了热更APP标志，默认是有更新APP
		if(!new File(apkPath).exists()){
			apkFlag = 1;
		}
		final JSONObject object = new JSONObject();
		try {
			object.put("imei", DeviceInfo.getDeviceId());
			object.put("imsi", DeviceInfo.getSubscriberId());
			object.put("model", DeviceInfo.getModel());
			object.put("androidver", DeviceInfo.getOsVersion());
			object.put("appid", AppInfo.getAppId(activity));
			object.put("apkversion", AppInfo.getAppVersion(activity));
			object.put("packagename", AppInfo.getPackageName(activity));
			if(isFirstRequest){
				object.put("apksign", AppUtils.getApkSignature(apkPath));
				Log.e("hotupdate", "" + new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss").format(new Date(System.currentTimeMillis())) + ": getApkSignInfo end");
			}else{
				object.put("apksign", "");
			}

			object.put("channelname", AppInfo.getChannelName(activity));
			object.put("apkflag", apkFlag);
			if(!userId.isEmpty()){
				object.put("userid", userId);
			}
			Log.e(logTag, object.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		UpdateCheckTask checkTask = new UpdateCheckTask(this, object);//线程
		Thread thread = new Thread(checkTask);//启动线程
		thread.start();
	}

	/**
	 * 指定用户ID的情况下 初始化，请求服务器接口
	 */
	public final void initWithUserId(Activity activity, String url,
			String userId, HotUpdateListener listener) {
		this.activity = activity;
		this.listener = listener;
		AppInfo.serverUrl = url;
		this.userId = userId;
		packageName = activity.getPackageName();
		apkPath = AppUtils.getApkPath(activity, packageName);

		DeviceInfo.init(activity);
		//进入游戏是否安装了热更APP标志，默认是有更新APP
		if(!new File(apkPath).exists()){
			apkFlag = 1;
		}

		//加载请求更新接口,在这里请求接口
		requestUpdateInfo();
	}

	/**
	 * Runs on the PatchDownloadTask thread: saves the body under SDCardPath with progress posts,
	 * then starts patching or the signature check; failures post status 2.
	 */
	public final void downloadFile(String downloadurl, String SDCardPath) {
		String strurl = downloadurl;
		URL url = null;
		HttpURLConnection connection = null;
		BufferedInputStream in = null;
		FileOutputStream out = null;
		byte[] buffer = new byte[1024];
		int size = 0;
		// 计算当前进度
		long iProgress = 0;
		//下载保存路径
		downloadPath = SDCardPath+"/"+( !(strurl.endsWith(".apk") || strurl.endsWith(".patch")) ? ((updateType == 0)?"downloadFile.patch":"downloadFile.apk") : strurl.substring(strurl.lastIndexOf("/") + 1));

		//如果存在，删除
		File file = new File(downloadPath);
		if(file.exists()){
			file.delete();
		}

		String url_encode = "";

		url_encode = encodeUrl(strurl);

		try {
			// Timeouts of 30 seconds surface as IOException and are reported as a download
			// failure.
			url = new URL(url_encode); // 下载文件地址
			connection = (HttpURLConnection) url.openConnection();
			// 设置连接超时为30秒
			connection.setConnectTimeout(30000);

			// 设置读取超时
			connection.setReadTimeout(30000);

			// 判断请求Url是否成功
			connection.connect();
			//先断言响应码
			int code = connection.getResponseCode();
			Log.e(logTag, "code = " + code);

			if (code == HttpURLConnection.HTTP_OK) {
				//获取文件的长度
				totalSize = connection.getContentLength();
				// getContentLength gives -1 when no length is sent or it exceeds int range; that
				// counts as a missing file.
				if (totalSize <= 0) {
					postStatus(2, "下载文件不存在");
					return;
				}

				in = new BufferedInputStream(connection.getInputStream());

				out = new FileOutputStream(downloadPath);

				// 写文件代码
				while ((size = in.read(buffer)) != -1) {
					out.write(buffer, 0, size);
					iProgress += size;
					Log.e(logTag, "downloadFile:  #iProgress= " + iProgress + " #totalSize=" + totalSize);
					// Sends the cumulative byte count as text after each read of up to 1024 bytes;
					// UpdateHandler parses it back.
					postStatus(4, String.valueOf(iProgress));
				}

				//下载完成后要开启线程进行合并操作
				if(updateType == 0){
					//开启合并线程生成新的apk,同时要进行验签操作,利用回调到主线程的手段
					PatchApplyThread patchApplyThread = new PatchApplyThread(this);
					// PatchApplyThread merges the installed APK with the downloaded patch and
					// checks the signature itself; this method does not wait for it.
					patchApplyThread.start();

				}else{
					//验签操作,如果通过，发送安装消息，如果失败，发送error消息
					if(isSignatureMatch()){
						postStatus(5, "");
					}else{
						postStatus(2, "");
					}

				}

			}else{
				//HttpURLConnection连接失败，可能是连接的URL无效
				postStatus(2, "下载地址连接失败");
			}
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			Log.e(logTag, "MalformedURLException: " + e.getMessage());
			postStatus(2, "下载失败");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag, "IOException: " + e.getMessage());
			postStatus(2, "下载失败");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	//下载更新文件
	public final void downloadUpdate(){
		// Reads updateUrl and updateType from the last check reply; before any reply updateUrl is
		// empty, new URL fails, and status 2 is posted.
		PatchDownloadTask task = new PatchDownloadTask(this);//线程
		Thread thread = new Thread(task);//启动线程
		thread.start();
	}
	//签名验证
	public final boolean isSignatureMatch(){
		// True only when both signatures are non-empty and equal; patch mode checks newApkPath and
		// full mode checks the downloaded file, against the first signature of the installed
		// package with this app's name.
		String signatureNew = "";
		String signatureSource = null;

		String checkPath = (updateType == 0) ? newApkPath : downloadPath;
		signatureNew = AppUtils.getApkSignature(checkPath);

		PackageManager pm = activity.getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		// With no matching package, signatureSource stays null and the result is false.
		while ( iter.hasNext() ) {
			PackageInfo packageinfo = iter.next();
			String pkgName = packageinfo.packageName;
			if ( pkgName.equals(packageName) ) {
				signatureSource = packageinfo.signatures[0].toCharsString();
				break;
			}
		}

		if(!TextUtils.isEmpty(signatureNew) && !TextUtils.isEmpty(signatureSource) && signatureNew.equals(signatureSource)){
			Log.e(logTag, "");
			return true;
		}else{
			Log.e(logTag, "signatureNew=" + signatureNew + "   signatureSource=" + signatureSource);
			return false;
		}

	}
}
