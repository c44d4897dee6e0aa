/*
 * Drives MainActivity's update flow under Robolectric against a real HTTP server on localhost.
 * Each test either starts UpdateServer over a temporary folder of N.apk and M-N.patch files or
 * sets a canned reply with answer(). runUntil then pumps the main looper while the app's
 * background threads check, download and patch. Assertions read what the screen would show through
 * Robolectric's shadows: alert dialogs, toasts, progress dialogs and the intent handed to the
 * installer. HotUpdateManager and its static paths live for the whole process, so setUp resets the
 * force flag and recreates the output folder, and tearDown frees the port for the next test.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.hotupdate.HotUpdate;
import com.belsanex.hotupdate.HotUpdateListener;
import com.belsanex.hotupdate.HotUpdateManager;
import com.belsanex.hotupdate.util.AppUtils;
import com.sun.net.httpserver.HttpServer;
import com.telvetro.xiyou.MainActivity;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hot update from MainActivity's start: check, prompt, download, patch, signature check, install. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Served folder; apk() and the patch test write N.apk and M-N.patch files into it.
	 */
	private File folder;
	/**
	 * The APK Robolectric treats as installed; it is the base for patches and the content of every
	 * re-signed update.
	 */
	private File installed;
	private int port;
	private HttpServer server;
	/**
	 * Bodies of requests that reach answer()'s handler, in arrival order; UpdateServer does not
	 * record here.
	 */
	private final List<String> requests = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Start.registerSignature();
		folder = tmp.newFolder("updates");
		installed = new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
		port = URI.create(IUtils.getMetaDataString(RuntimeEnvironment.getApplication(), "hotUpdateCheckServerUrl")).getPort();
		// The manager is one per process: no earlier test's answer may force this one.
		HotUpdateManager.getInstance().forceUpdate = 0;
		// Robolectric gives each test new external storage; the path kept from the first is made again.
		new File(HotUpdateManager.newApkPath).getParentFile().mkdirs();
	}

	@After
	public void tearDown() {
		// stop(0) closes at once so the next test can bind the same port.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void promptOffersCancelUnlessForced() throws Exception {
		// Serving 2.apk is enough for an update, since the installed app reports version 1, as
		// noUpdateSaysSo shows.
		apk("2.apk", debugKeystore(), "androiddebugkey");
		server = UpdateServer.start(port, folder);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AlertDialog prompt = prompt(null);
		assertEquals("更新", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Cancel must dismiss the prompt and let the game start without a download dialog.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runUntil(activity::CanStartGameFlag, 10000);
		assertFalse(prompt.isShowing() || ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// The force file makes UpdateServer answer forceupdate 1; a second activity repeats the
		// check, and prompt(prompt) waits for its new dialog, on which Cancel is hidden.
		new File(folder, "force").createNewFile();
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.GONE, prompt(prompt).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void patchUpdateIsAppliedAndInstalled() throws Exception {
		File next = apk("2.apk", debugKeystore(), "androiddebugkey");
		// A patch from version 1 to 2 computed with jbsdiff; UpdateServer offers it only when the
		// request's apkflag is 0 and the file exists, and the app must then merge it with the
		// installed APK into newApkPath.
		try (OutputStream out = new FileOutputStream(new File(folder, "1-2.patch"))) {
			Diff.diff(Files.readAllBytes(installed.toPath()), Files.readAllBytes(next.toPath()), out);
		}
		Intent install = update();
		assertEquals(HotUpdateManager.newApkPath, install.getData().getPath());
		// Byte-for-byte equality proves the merged APK is exactly 2.apk.
		assertArrayEquals(Files.readAllBytes(next.toPath()), Files.readAllBytes(new File(HotUpdateManager.newApkPath).toPath()));
	}

	@Test
	public void fullUpdateIsInstalled() throws Exception {
		// No patch is served, so the answer is updatetype 1 with 2.apk's URL, and the downloaded
		// file is installed as is.
		File next = apk("2.apk", debugKeystore(), "androiddebugkey");
		Intent install = update();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/2.apk"));
		assertArrayEquals(Files.readAllBytes(next.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void lostDownloadEndsTheUpdate() throws Exception {
		// The check succeeds but points the download at port 1 of localhost, where normally
		// nothing listens, so the download fails.
		answer("{\"result\":0,\"url\":\"http://localhost:1/2.apk\",\"updatetype\":1}");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		prompt(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A failed download still ends the update and lets the game start, and the latest toast
		// reports the failure.
		runUntil(activity::CanStartGameFlag, 10000);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apkSignedWithAnotherKeyIsNotInstalled() throws Exception {
		// A fresh RSA key in its own keystore; its store and key passwords match what apk() hands
		// to jarsigner.
		File keystore = new File(tmp.getRoot(), "other.keystore");
		run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "android", "-keypass", "android",
				"-alias", "other", "-keyalg", "RSA", "-dname", "CN=Other");
		apk("2.apk", keystore, "other");
		// No installer intent and exactly one toast: the signature mismatch stops the install.
		assertNull(update());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void noUpdateSaysSo() throws Exception {
		// An empty folder makes the newest version 0, so version 1 gets result 1, whose desc
		// becomes the toast.
		server = UpdateServer.start(port, folder);
		assertEquals("com.telvetro.xiyou 1 is the newest version", toastBeforeStart());
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		// Result 2 is shown as its desc.
		answer("{\"result\":2,\"desc\":\"维护中\"}");
		assertEquals("维护中", toastBeforeStart());
		// An answer that is not json, or a 404, fails the check too.
		answer("busy");
		assertEquals("update fail", toastBeforeStart());
		// answer(null) maps only /none, so the app's request gets the server's built-in 404.
		answer(null);
		assertEquals("update fail", toastBeforeStart());
	}

	@Test
	public void unreachableServerAsksToExit() throws Exception {
		// No server is started, so the check cannot connect; the longer wait gives the failed
		// connection time to surface.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 40000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("无法检查更新", shadowOf(dialog).getTitle().toString());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The game stays blocked while the exit dialog is up.
		assertFalse(activity.CanStartGameFlag());
	}

	@Test
	public void otherEntriesSendSignatureAndUserId() throws Exception {
		answer("{\"result\":1,\"desc\":\"ok\"}");
		String url = "http://localhost:" + port + "/check";
		// A plain Activity shows that HotUpdate.onCreate works without MainActivity.
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<String> ends = new ArrayList<>();
		HotUpdateListener listener = new HotUpdateListener() {
			public void onHotupdateStart(boolean isForceUpdate) {
			}

			public void onHotupdateEnd(int code, String desc, boolean isForceUpdate) {
				ends.add(code + " " + desc);
			}

			public void onDownLoadProgress(long loaded, long total) {
			}

			public void onStartInstall() {
			}
		};

		HotUpdate.onCreate(activity, url, listener);
		runUntil(() -> ends.size() == 1, 10000);
		JSONObject request = new JSONObject(requests.get(0));
		// The request carries apksign equal to the installed APK's signature as AppUtils computes
		// it.
		assertEquals(AppUtils.getApkSignature(installed.getPath()), request.getString("apksign"));
		// userid is left out entirely when the entry point has none.
		assertFalse(request.has("userid"));
		// Result 1 from the server reaches the listener as code 2 together with the server's desc.
		assertEquals("2 ok", ends.get(0));

		HotUpdate.onCreate(activity, url, "player42", listener);
		runUntil(() -> ends.size() == 2, 10000);
		assertEquals("player42", new JSONObject(requests.get(1)).getString("userid"));

		// A non-JSON answer and a 404 both end with code 3 and the text update fail.
		answer("busy");
		HotUpdate.onCreate(activity, url, listener);
		runUntil(() -> ends.size() == 3, 10000);
		answer(null);
		HotUpdate.onCreate(activity, url, listener);
		runUntil(() -> ends.size() == 4, 10000);
		assertEquals(List.of("3 update fail", "3 update fail"), ends.subList(2, 4));
	}

	/** Starts MainActivity with the server stand-in, presses Update and returns the installer's intent, if any. */
	private Intent update() throws Exception {
		// What the folder holds decides between a full download, a patch or no install at all.
		server = UpdateServer.start(port, folder);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		prompt(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Download and patch take longer than a check alone, hence the 20 s limit.
		runUntil(activity::CanStartGameFlag, 20000);
		// A progress dialog must have been shown while downloading.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		// Gives null when nothing was handed to the installer, as after a rejected signature; the
		// intent is taken off the shadow's queue.
		return shadowOf(activity).getNextStartedActivity();
	}

	private String toastBeforeStart() throws InterruptedException {
		// Serves answers that end the check without a prompt: the latest toast is read once the
		// game may start.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		runUntil(activity::CanStartGameFlag, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	private AlertDialog prompt(AlertDialog previous) throws InterruptedException {
		// Waiting for a dialog other than previous keeps a second check's prompt apart from the
		// first, which stays the latest until replaced.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	/** Runs the main looper, as the device would, until done (time on it passes five times faster). */
	private static void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
		// For example, a 10000 ms limit allows at most 500 rounds, that is at most 50 s of looper
		// time.
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep gives the app's background threads time to run between looper steps.
			Thread.sleep(20);
			// idleFor moves the main looper's clock 100 ms ahead and runs the messages due by
			// then, such as posted dialog and toast updates.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** A server on the update port, in place of any before it, that records each request and answers json, or 404 for null. */
	private void answer(String json) throws Exception {
		// The port is shared, so any earlier server is stopped before binding again.
		if (server != null) {
			server.stop(0);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(json == null ? "/none" : "/", exchange -> {
			requests.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			byte[] body = json.getBytes(UTF_8);
			// The fixed length lets the client read the body to its end.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	private static File debugKeystore() {
		// The Android SDK's debug keystore in the user's home must exist; its alias is
		// androiddebugkey.
		return new File(System.getProperty("user.home"), ".android/debug.keystore");
	}

	/** The installed APK's content, signed anew with the given key, in the server's folder. */
	private File apk(String name, File keystore, String alias) throws Exception {
		File apk = new File(folder, name);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(installed));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				// Old signature files under META-INF are dropped so jarsigner's new signature is
				// the only one.
				if (!entry.getName().startsWith("META-INF/")) {
					// A fresh entry carrying only the name lets the stream compute sizes and
					// compression anew, instead of copying the old entry's compressed size, which
					// would not match the new output.
					out.putNextEntry(new ZipEntry(entry.getName()));
					in.transferTo(out);
				}
			}
		}
		run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "android", apk.getPath(), alias);
		return apk;
	}

	private static void run(String tool, String... args) throws Exception {
		// Tools come from the running JDK's bin folder.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/" + tool));
		command.addAll(List.of(args));
		// Tool output is discarded; a nonzero exit code fails the test.
		assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor());
	}
}
