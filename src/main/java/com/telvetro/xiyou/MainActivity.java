/*
 * Unity game activity that gates start-up on an optional hot-update check and forwards lifecycle
 * events to SFOnlineHelper and JPushInterface. onCreate starts a watcher thread, then TryHotUpdate
 * either marks the check finished at once when no server url is configured, or registers callbacks
 * that show dialogs and progress and finally set the finish flag. The watcher polls every 200 ms
 * and, once that flag is set, raises the flag read by CanStartGameFlag. If no update is announced
 * within 30 s, it posts MSG_TRY_TIMEOUT, whose dialog offers only exit. The volatile flags carry
 * state between the update callbacks and the watcher.
 */
package com.telvetro.xiyou;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.belsanex.hotupdate.HotUpdate;
import com.belsanex.hotupdate.HotUpdateListener;
import com.unity3d.player.UnityPlayerActivity;
import com.util.ResourcesHelper;

import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {

	public static Handler hd = new Handler();

	// 软拼热更新
	private static final int DOWNLOAD_PROGRESS_MAX = 100;

	private static final int CHECK_THREAD_SLEEP_MS = 200;

	/**
	 * Counted from the stamp the watcher takes when it starts; it no longer applies once
	 * onHotupdateStart sets the has-update flag.
	 */
	private static final long TRY_WAIT_MS = 30000L;

	private long HotUpdate_lTryTimeStamp = 0L;

	/**
	 * Set when an update is announced, which stops the watcher's timeout.
	 */
	private volatile boolean HotUpdate_bHasUpdateFlag = false;

	/**
	 * Set by every path that ends the check; it is what lets the watcher exit its loop.
	 */
	private volatile boolean HotUpdate_bFinishFlag = false;

	/**
	 * Written only by the watcher after the finish flag, so it stays false if the timeout fired.
	 */
	private volatile boolean HotUpdate_bCanStartGameFlag = false;

	private Thread checkThread = null;

	private ProgressDialog mProgressDialog;

	private static final int MSG_TRY_TIMEOUT = 0x1;

	/**
	 * Runs on the main thread because the handler is created during activity construction; the
	 * watcher thread posts to it so the dialog is built there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_TRY_TIMEOUT:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle(getString(ResourcesHelper.getStringId("can_not_check_update")));
				builder.setMessage(getString(ResourcesHelper.getStringId("switch_net_work")));
				builder.setCancelable(false);
				final String strExit = getString(ResourcesHelper.getStringId("exit"));
				builder.setPositiveButton(strExit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						System.exit(0);
					}
				});
				builder.show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when a check url is configured and HotUpdate.onCreate was called; an empty
	 * url sets the finish flag, so the watcher lets the game start on its next poll.
	 */
	@SuppressLint("NewApi")
    private boolean TryHotUpdate()
	{
		boolean bResult = false;

		String hotUpdateServerUrl = getMetaDataString("hotUpdateCheckServerUrl");
		Log.i("hotUpdate", "hotUpdateCheckServerUrl = " + hotUpdateServerUrl);

		if (hotUpdateServerUrl.length() == 0)
		{
			HotUpdate_bFinishFlag = true;
		} else
		{
			HotUpdate.onCreate(this, hotUpdateServerUrl, new HotUpdateListener()
			{
				@Override
				public void onDownLoadProgress(long downloadSizeByte, long fileSizeByte)
				{
					if (mProgressDialog == null)
					{
						mProgressDialog = new ProgressDialog(MainActivity.this);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mProgressDialog.setMessage(getString(ResourcesHelper.getStringId("doing_download_and_upate")));
						mProgressDialog.setIndeterminate(false);
						mProgressDialog.setMax(DOWNLOAD_PROGRESS_MAX);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.show();

						Log.i("hotUpdate", "iFileSizeByte = " + fileSizeByte);
					}

					int iPercent = 0;
					// An unknown size shows a fixed 10 (100 / 10); otherwise, for example, 3 MB of
					// 12 MB gives 100 * 0.25 = 25.
					if (fileSizeByte <= 0)
					{
						iPercent = DOWNLOAD_PROGRESS_MAX / 10;
					} else
					{
						iPercent = (int) ((float) DOWNLOAD_PROGRESS_MAX * ((float) downloadSizeByte / (float) fileSizeByte));
					}

					mProgressDialog.setProgress(iPercent);
					mProgressDialog.show();
				}

				// Result 3 shows the error and may exit after 3 s, result 1 exits at once when
				// bExit is set, and result 2 shows any non-empty message. Each path that returns
				// sets the finish flag, which releases the watcher.
				@Override
				public void onHotupdateEnd(int result, final String errorMsg, final boolean bExit)
				{
					if (mProgressDialog != null)
					{
						if (mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
					}

					Log.e("hotupdate", "onHotupdateEnd #result: " + result + " #errorMsg: " + errorMsg);
					if (result == 3)
					{
						// 更新错误
						Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						if (bExit)
						{
							Handler handler = new Handler();
							handler.postDelayed(new Runnable()
							{
								public void run()
								{
									System.exit(0);
								}
							}, 3000);

						}
					} else if (result == 1)
					{
						// 强制退出
						if (bExit)
						{
							System.exit(0);
						}
					} else if (result == 2)
					{
						if (errorMsg != null && !errorMsg.isEmpty())
						{
							Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_LONG).show();
						}
					}

					HotUpdate_bFinishFlag = true;
				}

				@Override
				public void onHotupdateStart(final boolean bForceUpdate)
				{
					// Set before the dialog appears, so the 30 s timeout cannot fire while the
					// user decides.
					HotUpdate_bHasUpdateFlag = true;

					// 提示更新
					final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(getString(ResourcesHelper.getStringId("must_update")));
					builder.setCancelable(false);

					final String strUpdate = getString(ResourcesHelper.getStringId("update"));
					builder.setPositiveButton(strUpdate, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							HotUpdate.onStartUpdate();
						}
					});

					// Cancel is offered only for optional updates; choosing it ends the check
					// without updating.
					if (!bForceUpdate)
					{
						final String strCancel = getString(ResourcesHelper.getStringId("cannel"));
						builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								HotUpdate_bFinishFlag = true;
							}
						});
					}

					Handler handler = new Handler();
					// The prompt appears 2 s after the start callback.
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							builder.show();
						}
					}, 2000);
				}

				@Override
				public void onStartInstall()
				{
					Handler handler = new Handler();
					// The progress dialog is dismissed 2 s later, just before control passes to
					// HotUpdate.onStartInstall.
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							MainActivity.this.mProgressDialog.dismiss();
							HotUpdate.onStartInstall();
						}
					}, 2000);
				}
			}, false);

			bResult = true;
		}

		return bResult;
	}

	// 状态
	public boolean CanStartGameFlag()
	{
		return HotUpdate_bCanStartGameFlag;
	}

	public String GetSysLangDescriptor()
	{
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		String country = locale.getCountry();
		return lang + "-" + country;
	}

	public void SetSharedPrefs(String bbs_email, String welcome_url)
	{
		// commit writes synchronously and its boolean result is ignored.
		getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("bbs_email", bbs_email).putString("welcome_url",
				welcome_url).commit();
	}

	public boolean StartUserCenter() throws ClassNotFoundException
	{
		Intent intent = new Intent();
		intent.setClassName(this, "com.belsanex.ganga.usercenter.activity.UserCenterActivity");
		startActivity(intent);

		return true;
	}

	public String getAppId()
	{
		return IUtils.getAppId(this);
	}

	public String getChannelId()
	{
		return IUtils.getChannelId(this);
	}

	public String getMetaDataString(String name)
	{
		return IUtils.getMetaDataString(this, name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		ResourcesHelper.setContext(this);

		// Polls the flags written by the update callbacks; it either sets the start flag or posts
		// the timeout, never both.
		checkThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				HotUpdate_lTryTimeStamp = System.currentTimeMillis();
				while (true)
				{

					try
					{
						Thread.sleep(CHECK_THREAD_SLEEP_MS);
					} catch (InterruptedException e)
					{

					}

					if (HotUpdate_bFinishFlag)
					{
						break;
					} else
					{
						// Times out only while no update has been announced, for example at 30 200
						// ms past the stamp with no start callback yet.
						if (!HotUpdate_bHasUpdateFlag && (System.currentTimeMillis() - HotUpdate_lTryTimeStamp) > TRY_WAIT_MS)
						{
							mHandler.sendEmptyMessage(MSG_TRY_TIMEOUT);
							// Returning here skips the start flag, leaving the exit dialog as the
							// only way forward.
							return;
						}
					}
				}

				HotUpdate_bCanStartGameFlag = true;
			}
		});

		checkThread.start();

		TryHotUpdate();

		SFOnlineHelper.onCreate(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SFOnlineHelper.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		SFOnlineHelper.onRestart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		JPushInterface.onResume(this);
		// SFOnlineHelper.onResume runs one second after resume, while JPushInterface is notified
		// at once.
		hd.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				SFOnlineHelper.onResume(MainActivity.this);
			}
		}, 1000);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SFOnlineHelper.onStop(this);
	}
}
