/*
 * Helpers for a hot-update module: a blocking HTTP call whose status and body are kept in an
 * AppUtils instance, lookup of an installed package's APK path, reading an APK's signing
 * certificate as hex, and launching apps or running shell commands as child processes. getApkPath
 * can supply the path that getApkSignature opens. getApkSignature returns a value only when every
 * entry outside META-INF carries the same certificate set. Both process helpers report success
 * through waitForSuccess, which treats exit code 0 as success.
 */
package com.belsanex.hotupdate.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Application的工具类
 */
public final class AppUtils {
	/**
	 * HTTP status of the request, set only by request.
	 */
	private int responseCode;
	/**
	 * Stays null when the status is 404; otherwise holds the whole body, which may be empty.
	 */
	public byte[] responseBody;

	/**
	 * 请求
	 * 
	 * @param requestMethod 请求方式
	 * @param urlString URL地址
	 * @param contentType 内容类型
	 * @param requestBody 请求正文
	 * @return 返回AppUtils实例
	 */
	public static AppUtils request(
			String requestMethod, String urlString, String contentType,
			byte[] requestBody) throws IOException {

		AppUtils response = new AppUtils();
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		connection.setRequestMethod(requestMethod);
		if (contentType != null)
			connection.setRequestProperty("Content-Type", contentType);
		// With a null requestBody no Content-Length is sent and output stays disabled, so nothing
		// is written after connect().
		if (requestBody != null)
			connection.setRequestProperty(
					"Content-Length", Integer.toString(requestBody.length));
		connection.setDoOutput(requestBody != null);
		connection.setDoInput(true);
		connection.connect();

		if (requestBody != null) {
			OutputStream os = connection.getOutputStream();
			os.write(requestBody);
			os.close();
		}

		response.responseCode = connection.getResponseCode();
		// Only a 404 skips reading the body; for other statuses of 400 and above,
		// HttpURLConnection.getInputStream throws and the IOException leaves this method.
		if (response.responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
			InputStream is = connection.getInputStream();
			try {
				int contentLength = connection.getContentLength();
				// With a known length the body goes into an exact-size array. read may return
				// fewer bytes than asked, so it loops: for length 10, reads of 6 then 4 fill it. A
				// stream that ends early throws IOException.
				if (contentLength >= 0) {
					byte[] responseBody = new byte[contentLength];
					for (int bytesRead = 0; bytesRead < contentLength; ) {
						int count = is.read(
								responseBody, bytesRead, contentLength - bytesRead);
						if (count < 0)
							throw new IOException();
						bytesRead += count;
					}
					response.responseBody = responseBody;
				} else {
					// Length unknown (-1, e.g. chunked): copies 4096-byte chunks until end of
					// stream.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (;;) {
						int count = is.read(buffer, 0, buffer.length);
						if (count < 0)
							break;
						baos.write(buffer, 0, count);
					}
					baos.close();
					response.responseBody = baos.toByteArray();
				}
			} finally {
				is.close();
			}
		}

		return response;
	}

	/**
	 * 获取APK文件路径
	 * 
	 * @param context Context上下文环境
	 * @param packageName, APK文件的包名
	 * @return 返回APK文件路径
	 */
	public static String getApkPath(Context context, String packageName) {
		// Null is returned for an empty name or a package that is not installed.
		String packagePath = null;
		if (!TextUtils.isEmpty(packageName)) {
	        try {
	            PackageManager pm = context.getPackageManager();
	            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
	            packagePath = ai.sourceDir;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	    }
	    return packagePath;
	}
	
	private static char[] bytesToHex(byte[] data) {
		final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		// Two characters per byte, high nibble first; masking with 0xF drops the sign extension of
		// negative bytes, so byte -1 gives "ff".
		char[] out = new char[data.length * 2];
		for (int i = 0, j = 0; i < data.length; i++){
			int b = data[i];
			out[j++] = digits[((b >> 4) & 0xF)];
			out[j++] = digits[(b & 0xF)];
		}
		return out;
	}

	/**
	 * 读取JAR条目的证书
	 * 
	 * @param jarFile JAR格式的文件
	 * @param je JAR条目
	 * @param readBuffer 字节数组
	 * @return 返回JAR条目的证书,失败时返回null
	 */
	private static Certificate[] readCertificates(
			JarFile jarFile, JarEntry je, byte[] readBuffer) {

		try {
			// JarEntry.getCertificates returns certificates only after the entry's data has been
			// read to the end, so the stream is drained into the shared buffer first and the bytes
			// are discarded.
			InputStream is = jarFile.getInputStream(je);
			while (is.read(readBuffer, 0, readBuffer.length) != -1);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	    Certificate[] certs = null;
		if (je != null) {
			try {
				certs = je.getCertificates();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return certs;
	}

	/**
	 * 获取APK文件签名原始信息
	 * 
	 * @param packagePath APK文件路径
	 * @return APK文件签名原始信息
	 */
	public static String getApkSignature(String packagePath) {
		Log.e("hotupdate", new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss")
		  .format(new Date(System.currentTimeMillis())) +
		  ": getApkSignInfo start");

		Certificate[] certs = null;
		byte[] readBuffer = new byte[8192];
		try {
			JarFile jarFile = new JarFile(packagePath);
			Enumeration<JarEntry> i = jarFile.entries();
			while (i.hasMoreElements()) {
				JarEntry je = i.nextElement();
				if (je.isDirectory())
					continue;
				// Entries under META-INF hold the signature data itself and are not covered by it.
				if (je.getName().startsWith("META-INF/"))
					continue;
				Certificate[] localCerts = readCertificates(jarFile, je, readBuffer);
				// A single entry without certificates makes the whole APK yield null.
				if (localCerts == null || localCerts.length == 0) {
					jarFile.close();
					return null;
				}
				if (certs == null) {
					certs = localCerts;
				} else {
					// Every certificate of the first entry must appear in this entry and both sets
					// must have the same size; otherwise the entries disagree and null is
					// returned.
					for (int n = 0; n < certs.length; n++) {
						boolean found = false;
						for (int i2 = 0; i2 < localCerts.length; i2++) {
							if (certs[n] != null && certs[n].equals(localCerts[i2])) {
								found = true;
								break;
							}
						}
						if (!found || certs.length != localCerts.length) {
							jarFile.close();
							return null;
						}
					}
				}
			}
			jarFile.close();
			// Hex of the encoded first certificate. If no entry was checked, certs is null, and
			// the resulting exception ends in the null return.
			return new String(bytesToHex(certs[0].getEncoded()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only for exit code 0; an interrupt while waiting gives false.
	 */
	private static boolean waitForSuccess(Process process) {
		boolean success = false;
		try {
			switch (process.waitFor()) {
				case 0:
					success = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return success;
	}

	// 不以root权限启动应用
	public static boolean startApp(String packageName, String appName) {
		// am start -n takes the component as package/activity and runs with the caller's own
		// rights.
		String cmd = "am start -n " + packageName + "/" + appName + " \n";
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			return waitForSuccess(process);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 以root权限执行命令
	static boolean runRootCommands(String... commands) {
		boolean success = false;
		try {
			// su reads the commands from its stdin. They are written with no separator, so each
			// caller string must end with its own newline. writeBytes keeps only the low byte of
			// each char. Closing the stream ends the shell's input so that waitFor can return.
			Process process = Runtime.getRuntime().exec("su");

			OutputStream outputStream = process.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			for (String cmd : commands) {
				dataOutputStream.writeBytes(cmd);
			}

			dataOutputStream.flush();
			dataOutputStream.close();
			outputStream.close();

			success = waitForSuccess(process);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

}
