/*
 * Runs the update flow by hand, for watching rather than for assertions. MainActivity is started
 * under Robolectric, and for up to two minutes each round sleeps 100 ms and advances the main
 * looper 100 ms. show then prints what changed. A forced prompt is answered with its positive
 * button; any other new alert ends the run, since the app then waits for the player.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.belsanex.hotupdate.util.AppUtils;
import com.telvetro.xiyou.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: starts MainActivity as Android would and runs its main looper, printing what the
 * screen shows, until the game may start or the app asks to exit. Presses Update as a player would.
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * The last alert printed, so each alert is printed and handled once.
	 */
	private Dialog dialog;
	/**
	 * Starts at -1 so the first value, even 0, is printed.
	 */
	private int progress = -1;
	/**
	 * Toasts already printed; only a higher count prints the latest one.
	 */
	private int toasts;

	/** The installed APK's certificate, as the device records it at install. */
	static void registerSignature() {
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the recorded signatures with the single certificate read from the APK
		// Robolectric treats as installed.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(AppUtils.getApkSignature(app.getApplicationInfo().sourceDir)) };
	}

	@Test
	public void start() throws Exception {
		registerSignature();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		System.out.println("MainActivity started, update check: " + activity.getMetaDataString("hotUpdateCheckServerUrl"));
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !activity.CanStartGameFlag(); ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (show(activity)) {
				return;
			}
		}
		System.out.println(activity.CanStartGameFlag() ? "the game may start" : "still waiting after 2 minutes");
	}

	// Prints what changed on screen; true once the app waits for Exit.
	private boolean show(MainActivity activity) {
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest instanceof ProgressDialog && latest.isShowing() && ((ProgressDialog) latest).getProgress() != progress) {
			progress = ((ProgressDialog) latest).getProgress();
			System.out.println("progress: " + progress + "%");
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// getNextStartedActivity takes the intent off the queue, so each start is printed once.
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + started.getAction() + " " + started.getData() + " " + started.getType());
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the download dialog is skipped here, along with
		// alerts already seen or no longer showing.
		if (alert == null || alert == dialog || alert instanceof ProgressDialog || !alert.isShowing()) {
			return false;
		}
		dialog = alert;
		CharSequence cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
		System.out.println("dialog: " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage()
				+ " [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]" + (cancel.length() > 0 ? " [" + cancel + "]" : ""));
		// Comparing with the must_update string resource, not fixed text, ties the press to the
		// app's own title.
		if (activity.getString(com.util.ResourcesHelper.getStringId("must_update")).equals(shadowOf(alert).getTitle().toString())) {
			System.out.println("press " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			return false;
		}
		// Any other new alert, such as the exit prompt, ends the run.
		return true;
	}
}
