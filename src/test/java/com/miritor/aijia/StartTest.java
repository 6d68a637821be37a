/*
 * Tests for the launch screens: the guide pager, the Welcome screen's user refresh, timed start
 * and version check, and the main tabs. The Welcome tests drive the main looper clock by hand, so
 * each one fixes how far time moves before it checks whether MainActivity was started.
 * waitForStart idles in 100 ms steps until the screen has started something.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.miritor.wirelesscity.entity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Guide, splash, main tabs. */
public class StartTest extends AppTestBase {

	@Test
	public void guideOnFirstRunThenStraightToWelcomeAndFromMore() {
		GuideActivity guide = open(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.home_vp);
		// Four pages with one dot each; the enter button stays hidden until the last page.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) guide.findViewById(R.id.mybottomviewgroup)).getChildCount());
		assertFalse(shown(guide, R.id.btnEnter));
		pager.setCurrentItem(2);
		assertFalse(shown(guide, R.id.btnEnter));
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.mybottomviewgroup);
		// The dot of the current page uses radio_selected and the others radio_unselected.
		assertEquals(R.drawable.radio_selected, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.radio_unselected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(3);
		assertTrue(shown(guide, R.id.btnEnter));
		// Entering starts Welcome and finishes the guide.
		guide.findViewById(R.id.btnEnter).performClick();
		assertEquals(WelcomeActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// On the next run the guide starts Welcome immediately and finishes.
		GuideActivity later = open(GuideActivity.class);
		assertEquals(WelcomeActivity.class.getName(), nextStarted(later).getComponent().getClassName());
		assertTrue(later.isFinishing());

		// Opened with isMore the last button reads 结束指南 and only closes the guide, starting
		// nothing.
		GuideActivity fromMore = open(GuideActivity.class,
				new Intent(app(), GuideActivity.class).putExtra("isMore", true));
		((ViewPager) fromMore.findViewById(R.id.home_vp)).setCurrentItem(3);
		Button end = (Button) fromMore.findViewById(R.id.btnEnter);
		assertTrue(end.isShown());
		assertEquals("结束指南", end.getText().toString());
		end.performClick();
		assertTrue(fromMore.isFinishing());
		assertNull(nextStarted(fromMore));
	}

	@Test
	public void welcomeRefreshesUserAndOpensMainAfter500ms() {
		// A stored user with only a mobile set; Welcome must refresh it from the server, which
		// sets gold to 1000.
		UserInfo stale = new UserInfo();
		stale.setMobile("13800000001");
		app().settings.setUserInfo(stale);
		// Created but not drawn: a first draw moves the clock, so the 500 ms would not count from the scheduling.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		// A zero next-task time means nothing is queued, so this waits for the delayed start to be
		// scheduled as well as for the refresh.
		waitFor(() -> !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime())
				&& app().settings.getUserInfo().getGold() == 1000);
		// Welcome also stores the screen width.
		assertTrue(app().settings.getXwidth() > 0);
		// 490 ms is not enough; the next 10 ms reach 500 ms and start MainActivity.
		ShadowLooper.idleMainLooper(490, TimeUnit.MILLISECONDS);
		assertNull(nextStarted(welcome));
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateAndDecliningGoesOn() {
		// A server version newer than the app's brings up the update dialog, and nothing starts
		// while it is open.
		server.setVersion("2.0");
		WelcomeActivity welcome = open(WelcomeActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(nextStarted(welcome));
		// Declining the update goes on to MainActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());
	}

	@Test
	public void noVersionOrAnOlderOneGoesToMain() {
		// An empty version from the server counts as no update.
		server.setVersion("");
		assertEquals(MainActivity.class.getName(), waitForStart(open(WelcomeActivity.class)).getComponent().getClassName());
		// Versions are compared part by part as numbers: 1.10 is newer than 1.9, although the
		// string 1.9 sorts after 1.10.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.10";
		server.setVersion("1.9");
		assertEquals(MainActivity.class.getName(), waitForStart(open(WelcomeActivity.class)).getComponent().getClassName());
	}

	@Test
	public void offlineGoesToMain() {
		server.stop();
		assertEquals(MainActivity.class.getName(), waitForStart(open(WelcomeActivity.class)).getComponent().getClassName());
		// Both a stopped server and no active network lead straight to MainActivity.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(MainActivity.class.getName(), waitForStart(open(WelcomeActivity.class)).getComponent().getClassName());
	}

	/** Robolectric's TabHost keeps tabs apart from the TabWidget, so the tab colours are not visible here. */
	@Test
	public void mainShowsChosenTabAndBackTwiceLeaves() {
		// index 4 selects the fifth tab, tagged more; without it the home tab is shown.
		MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("index", 4));
		TabHost host = main.getTabHost();
		String names = "";
		for (int i = 0; i < host.getChildCount(); i++) {
			names += ((TextView) host.getChildAt(i).findViewById(R.id.txtName)).getText();
		}
		assertEquals("首页商家附近我更多", names);
		assertEquals("more", host.getCurrentTabTag());
		assertEquals(MoreActivity.class.getName(),
				shadowOf(shadowOf(host).getSpecByTag("more")).getContentAsIntent().getComponent().getClassName());
		assertEquals("home", open(MainActivity.class).getTabHost().getCurrentTabTag());

		// The first back press only shows the app_close toast; a second one finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.app_close), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/**
	 * Moves the clock 100 ms per pass, so delayed starts become due, then returns the started
	 * intent.
	 */
	private static Intent waitForStart(Activity activity) {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		return nextStarted(activity);
	}
}
