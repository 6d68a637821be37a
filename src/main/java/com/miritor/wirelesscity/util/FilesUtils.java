/*
 * Saves, reads and deletes PNG pictures by file name under the app's private files directory, and
 * reports the external storage root and whether it is mounted.
 */
package com.miritor.wirelesscity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cached pictures are files in the app's files directory; the SD card helpers serve shared files.
 */
public class FilesUtils {
	private Context context;

	public FilesUtils(Context context) {
		this.context = context;
	}

	public void saveImage(Bitmap bitmap, String fileName) {
		FileOutputStream fos = null;
		try {
			// An existing file of that name is replaced; a failed write is only printed.
			fos = new FileOutputStream(new File(context.getFilesDir(), fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null when the file is missing or unreadable.
	 */
	public Bitmap readImage(String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		// decodeFile also yields null when the bytes are not a decodable picture.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public boolean deleteImage(String fileName) {
		// False when nothing of that name exists or it could not be removed.
		return new File(context.getFilesDir(), fileName).delete();
	}

	public static String SDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
