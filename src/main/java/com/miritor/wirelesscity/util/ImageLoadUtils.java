/*
 * Sets a named placeholder, then fetches the picture on a background worker and posts it to the
 * main thread. There it is applied only if the view still waits for that url.
 */
package com.miritor.wirelesscity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.miritor.wirelesscity.cache.LRUCacheHelper;
import com.miritor.wirelesscity.cache.LRUDBClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a default drawable at once, then the picture from the LRU cache (downloaded on a miss).
 */
public class ImageLoadUtils {
	// One worker, so the cache is used by one thread and a url is fetched only once.
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * @param defaultName drawable shown until the picture comes, and when none comes
	 */
	public static void loadImage(Context context, final String url, final ImageView imageView, String defaultName) {
		// The worker keeps the application context rather than the caller's, so a finished screen
		// is not held while the worker waits.
		final Context appContext = context.getApplicationContext();
		int resId = context.getResources().getIdentifier(defaultName, "drawable", context.getPackageName());
		// getIdentifier returns 0 for an unknown drawable name; the view then keeps whatever it
		// showed before.
		if (resId != 0) {
			imageView.setImageResource(resId);
		}
		// A recycled row shows another url by the time its old picture arrives.
		imageView.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = LRUCacheHelper.GetImage(appContext, LRUDBClient.ImageUseType.MORE, url);
				if (bitmap == null) {
					return;
				}
				// Views may only be changed on the main thread, so the result is handed over
				// there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
