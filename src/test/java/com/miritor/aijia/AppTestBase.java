/*
 * Base for Robolectric tests that run the app's screens against a local stub server. Each test
 * starts a fresh server, points the app's addresses at it, and stops it afterwards. Helpers log a
 * user in through the real web service, open activities through their full lifecycle, and wait for
 * background work by pumping the main looper. screenText and shown read the screen the way a user
 * would.
 */
package com.miritor.aijia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritor.aijia.app.MyApplication;
import com.miritor.stubs.server.StubServer;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.setting.PackageSettingLib;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the server replacement for each test and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// The port actually in use is read back from the server, so the settings match it.
		pointAt(server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void pointAt(int port) {
		PackageSettingLib.WEB_SERVICE_URL = "http://127.0.0.1:" + port + "/";
		// TN_URL is built from WEB_SERVICE_URL, so the base must be set first; its trailing slash
		// lets request paths be appended.
		PackageSettingLib.TN_URL = PackageSettingLib.WEB_SERVICE_URL + "gettn";
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected static UserInfo login(String mobile) {
		UserInfo user = new WebService<UserInfo>().wxcsUserLogin(mobile).getObject();
		// Stores the user in the app settings so that screens opened afterwards see a logged-in
		// user.
		app().settings.setUserInfo(user);
		return user;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs the main looper until the condition holds, while background threads finish. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs main-thread work that background threads posted, such as Handler
			// messages, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// After 15 seconds the test fails with an AssertionError instead of hanging.
				fail("condition not reached");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown is false also when an ancestor is hidden, not only when the view itself is.
		return view != null && view.isShown();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The texts a person sees on the screen, in layout order. */
	protected static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is GONE or INVISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
