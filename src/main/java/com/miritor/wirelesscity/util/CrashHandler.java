/*
 * Writes a text report for each uncaught exception into the app's files directory, then passes the
 * exception to whichever default handler was installed earlier. init must run first, because it
 * supplies the Context that both saving and sending read, and it installs this instance as the
 * default handler. At a later start, sendPreviousReportsToServer picks out the kept files by their
 * prefix and suffix and posts each one through WebService. It removes only the files the server
 * answers with OK and a "success" note.
 */
package com.miritor.wirelesscity.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Keeps each uncaught exception's report in a file (crash-<time>.txt in the app's files dir),
 * then hands the exception on to the previous default handler. The kept reports are sent to the
 * server at the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String PREFIX = "crash-";
	private static final String SUFFIX = ".txt";
	/**
	 * Single shared instance, so init and sendPreviousReportsToServer act on the same Context and
	 * the same previous handler.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// A second init (a new Application) must not make this handler its own previous one.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written before delegating, so it is on disk even if the previous handler
		// ends the process.
		saveReport(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Throwable ex) {
		StringWriter report = new StringWriter();
		PrintWriter writer = new PrintWriter(report);
		try {
			// A failed version lookup does not stop the report; it falls back to an "unknown"
			// line.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			writer.println("versionName=" + info.versionName + " versionCode=" + info.versionCode);
		} catch (Exception e) {
			writer.println("versionName=unknown");
		}
		writer.println("model=" + Build.MANUFACTURER + " " + Build.MODEL + " android="
				+ Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT);
		writer.println("time=" + new Date());
		ex.printStackTrace(writer);
		writer.close();
		try {
			// The millisecond time in the name keeps reports from separate crashes apart; a failed
			// write loses only that report and is printed.
			FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(),
					PREFIX + System.currentTimeMillis() + SUFFIX));
			out.write(report.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a background thread, sends each kept report and deletes those the server accepted.
	 */
	public void sendPreviousReportsToServer() {
		// The directory is listed on the calling thread; a null listing sends nothing.
		final File[] files = mContext.getFilesDir().listFiles();
		if (files == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				for (File file : files) {
					String name = file.getName();
					if (!name.startsWith(PREFIX) || !name.endsWith(SUFFIX)) {
						continue;
					}
					try {
						WebListResult<String> result = new WebService<String>().sendCrashReport(read(file));
						// Files without an OK code and a "success" note, or whose send throws,
						// stay for the next start.
						if (result.getCode() == WebServiceBase.StateEnum.OK
								&& "success".equals(result.getReturnNote())) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private static String read(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoded as UTF-8, the encoding saveReport used.
		return out.toString("UTF-8");
	}
}
