/*
 * Runs the launch flow as a test and prints each screen reached. The first GuideActivity shows the
 * guide, and a second one goes straight to WelcomeActivity because the guide has already been
 * seen. The Welcome screen is then idled until it starts MainActivity, which is printed as well.
 */
package com.miritor.aijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


/**
 * The README's start command (mvn test -Dtest=StartApp): the launcher on a first run, then on the
 * next run, printing each screen it reaches. -Dport=N uses a server replacement already running.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		// Integer.getInteger returns null when the port property is missing or not a number, and
		// the test server is then used.
		if (Integer.getInteger("port") != null) {
			pointAt(Integer.getInteger("port"));
		}
		print("first run", open(GuideActivity.class));
		Activity guide = open(GuideActivity.class);
		Intent welcome = nextStarted(guide);
		Activity welcomeScreen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		print("next run", welcomeScreen);
		waitFor(() -> {
			// Each pass moves the clock 600 ms until Welcome has started its next activity.
			ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
			return shadowOf(welcomeScreen).peekNextStartedActivity() != null;
		});
		print("after Welcome", Robolectric.buildActivity(MainActivity.class, nextStarted(welcomeScreen)).setup().get());
	}

	/**
	 * For the guide it prints the page number, page count and dot count, for a TabActivity the
	 * current tab tag, then always the screen's text.
	 */
	private static void print(String when, Activity activity) {
		String extra = "";
		if (activity.findViewById(R.id.home_vp) instanceof ViewPager) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.home_vp);
			extra = "page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ", dots "
					+ ((ViewGroup) activity.findViewById(R.id.mybottomviewgroup)).getChildCount();
		} else if (activity instanceof TabActivity) {
			TabHost tabs = ((TabActivity) activity).getTabHost();
			extra = "current tab " + tabs.getCurrentTabTag();
		}
		System.out.println("[" + when + "] " + activity.getClass().getSimpleName() + ": " + extra + " " + screenText(activity));
	}
}
