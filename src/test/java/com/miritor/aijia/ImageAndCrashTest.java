/*
 * Covers ImageLoadUtils and LRUCache against the stub server, and the crash handler's
 * write-then-send cycle. forgetCache runs before and after each test. The first test also calls it
 * midway, so its second load cannot come from LRUCache's in-memory maps. Image assertions tell the
 * placeholder drawable apart from a downloaded bitmap by the drawable's source resource id.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miritor.wirelesscity.cache.LRUCache;
import com.miritor.wirelesscity.cache.LRUDBClient;
import com.miritor.wirelesscity.util.CrashHandler;
import com.miritor.wirelesscity.util.ImageLoadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** Image loading and cache, crash reports. */
public class ImageAndCrashTest extends AppTestBase {

	/** LRUCache keeps its maps and database clients in static fields, which outlive each test's app. */
	@Before
	@After
	public void forgetCache() throws Exception {
		// Only the static map entries are cleared by reflection; the cache database and files on
		// disk remain.
		for (String name : new String[] { "tags", "dbs" }) {
			Field field = LRUCache.class.getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	@Test
	public void pictureFetchedOnceThenReadFromCache() throws Exception {
		String url = "http://127.0.0.1:" + server.getPort() + "/pictures/c1.png";
		ImageView first = new ImageView(app());
		ImageLoadUtils.loadImage(app(), url, first, "img");
		// The placeholder named by the last argument, "img", is set at once; the wait then sees it
		// replaced by the downloaded picture.
		assertEquals(R.drawable.img, shadowOf(first.getDrawable()).getCreatedFromResId());
		waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.img);

		// With the server stopped and the maps cleared, the second load can only succeed from the
		// cache on disk; equal bitmap widths show the same picture came back.
		server.stop();
		forgetCache();
		ImageView next = new ImageView(app());
		ImageLoadUtils.loadImage(app(), url, next, "img");
		waitFor(() -> shadowOf(next.getDrawable()).getCreatedFromResId() != R.drawable.img);
		assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getWidth(),
				((BitmapDrawable) next.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void fullCacheDropsEldestRowAndFile() {
		// After four pictures are fetched into a cache of capacity 3, two rows in AIJIA_CACHE_LESS
		// and two files named in the 36-character UUID pattern are expected to remain.
		LRUCache cache = new LRUCache(app(), 3, LRUDBClient.ImageUseType.LESS);
		for (String name : new String[] { "c1", "c2", "c3", "c4" }) {
			cache.get("http://127.0.0.1:" + server.getPort() + "/pictures/" + name + ".png");
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(app().getPackageName() + ".cache").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "AIJIA_CACHE_LESS"));
		db.close();
		assertEquals(2, app().getFilesDir().list((dir, name) -> name.matches("[0-9a-f-]{36}")).length);
	}

	@Test
	public void crashReportKeptThenSentAtNextStart() throws Exception {
		// The uncaught exception on a new thread goes to the default handler, which is expected to
		// leave exactly one file starting with crash-.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom in test");
		});
		crashing.start();
		crashing.join();
		File[] kept = app().getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, kept.length);

		CrashHandler.getInstance().sendPreviousReportsToServer();
		// Sending uploads the report and deletes the kept file, and both are awaited.
		waitFor(() -> !server.getCrashReports().isEmpty() && !kept[0].exists());
		assertEquals(1, server.getCrashReports().size());
		assertTrue(server.getCrashReports().get(0).contains("IllegalStateException: boom in test"));
	}
}
