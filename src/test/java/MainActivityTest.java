/*
 * Checks, under Robolectric, the MainActivity methods the game engine calls and the
 * ResourcesHelper lookups behind them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.telvetro.xiyou.MainActivity;
import com.util.ResourcesHelper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls the game engine makes on MainActivity, and the resource lookups they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void withoutUpdateUrlTheGameMayStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Edits the package info Robolectric returns, so this activity finds no check URL in its
		// meta-data.
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		metaData.remove("hotUpdateCheckServerUrl");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The loop only sleeps and never runs the looper, so the flag must be set without
		// main-thread messages, within 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && !activity.CanStartGameFlag(); i++) {
			Thread.sleep(100);
		}
		assertTrue(activity.CanStartGameFlag());
		// A name absent from meta-data reads as an empty string rather than null.
		assertEquals("", activity.getMetaDataString("hotUpdateCheckServerUrl"));
	}

	@Test
	public void engineCalls() throws Exception {
		// get() without setup skips onCreate, so no update check starts.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		assertEquals("1001", activity.getAppId());
		assertEquals("1", activity.getChannelId());
		assertEquals("official", activity.getMetaDataString("channelName"));

		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertEquals("zh-CN", activity.GetSysLangDescriptor());

		// SetSharedPrefs takes the email first and the URL second, and stores them as bbs_email
		// and welcome_url.
		activity.SetSharedPrefs("help@example.com", "http://localhost/welcome");
		assertEquals("http://localhost/welcome", activity.getSharedPreferences("", 0).getString("welcome_url", null));
		assertEquals("help@example.com", activity.getSharedPreferences("", 0).getString("bbs_email", null));

		assertTrue(activity.StartUserCenter());
		assertEquals("com.belsanex.ganga.usercenter.activity.UserCenterActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resourceLookups() {
		// Without a context every lookup gives 0.
		ResourcesHelper.setContext(null);
		assertEquals(0, ResourcesHelper.getLayoutId("main"));

		Application app = RuntimeEnvironment.getApplication();
		ResourcesHelper.setContext(app);
		assertEquals("退出", app.getString(ResourcesHelper.getStringId("exit")));
		assertEquals(0, ResourcesHelper.getStringId("no_such_string"));
		// The lookup gives 0 even with a context: the app has no layout named main.
		assertEquals(0, ResourcesHelper.getLayoutId("main"));
	}
}
