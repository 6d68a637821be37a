/*
 * Walks the More menu through sharing, the update check, cache clearing, the links to other
 * screens and numbers, and the SMS member order. A second test covers the update download and the
 * offline check, and a third covers the About screen. The private click helper presses a view and
 * consumes the next started intent at once, without waiting, so it suits only items that start an
 * activity synchronously. Update checks compare the installed version name with the version the
 * stub server reports.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.miritor.aijia.video.ResourceListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** More menu, about. */
public class MoreTest extends AppTestBase {

	@Test
	public void moreMenu() throws Exception {
		// External storage is reported as mounted so sharing can write the picture whose stream
		// path is checked to exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreActivity more = open(MoreActivity.class);
		Intent chooser = click(more, R.id.relShare);
		// The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(more.getString(R.string.software_share), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
		login("13800000001");
		// Once a user is logged in, sharing also reports that mobile to the server.
		click(more, R.id.relShare);
		waitFor(() -> !server.getShares().isEmpty());
		assertEquals(Arrays.asList("13800000001"), server.getShares());

		more.findViewById(R.id.relUpdate).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// An installed 1.10 against a server 1.9 must still count as current, so parts compare as
		// numbers (10 > 9) rather than as text, where "1.9" sorts after "1.10". The toast is reset
		// so the wait sees the new result.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "1.10";
		server.setVersion("1.9");
		ShadowToast.reset();
		more.findViewById(R.id.relUpdate).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		File cached = new File(more.getCacheDir(), "x/y.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		more.findViewById(R.id.relClear).performClick();
		// Clearing removes the whole subdirectory, not only the file inside it.
		assertFalse(cached.getParentFile().exists());
		assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());

		assertEquals(AboutActivity.class.getName(), click(more, R.id.relAbout).getComponent().getClassName());
		Intent guide = click(more, R.id.relLeader);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("isMore", false));
		Intent web = click(more, R.id.relAccess);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(more.getString(R.string.web_address), web.getDataString());
		assertEquals("tel:4000000000", click(more, R.id.relService).getDataString());
		assertEquals("tel:4000000001", click(more, R.id.relJoin).getDataString());
		assertEquals(ResourceListActivity.class.getName(), click(more, R.id.relVideo).getComponent().getClassName());

		Intent member = click(more, R.id.relCZ);
		// The member intent opens OrderCZActivity, whose order button composes an SMS with the
		// KTHY body.
		Intent sms = click(open(OrderCZActivity.class, member), R.id.order_cz);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10690000", sms.getDataString());
		assertEquals("KTHY", sms.getStringExtra("sms_body"));
	}

	@Test
	public void newerVersionDownloadsAndInstallsOfflineCheckFails() throws Exception {
		// 2.0 is newer than the installed version, so the check offers an update dialog titled
		// 软件更新.
		server.setVersion("2.0");
		MoreActivity more = open(MoreActivity.class);
		more.findViewById(R.id.relUpdate).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent install = nextStarted(more);
		// Accepting downloads the package to a local file and starts an install intent with the
		// package-archive MIME type; the file must hold exactly the bytes the server sent.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("stand-in apk 2.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		server.stop();
		// With the server stopped, the check ends in the failure toast.
		more.findViewById(R.id.relUpdate).performClick();
		waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsVersion() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		about.findViewById(R.id.headerbtnBack).performClick();
		// The back button finishes the About screen.
		assertTrue(about.isFinishing());
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return nextStarted(activity);
	}
}
