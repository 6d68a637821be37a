/*
 * Asks the user to update, downloads the package on a worker thread while a progress dialog shows,
 * then hands the file to the system installer. The worker reaches the dialog only through messages
 * to a main-thread Handler, and the shared cancelUpdate flag lets the cancel button stop the loop.
 * Declining, cancelling and failing all end in goOn; a finished download ends in installApk
 * instead.
 */
package com.miritor.wirelesscity.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miritor.wirelesscity.R;
import com.miritor.wirelesscity.manager.ActionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示新版本，下载安装包并交给系统安装。
 * Built with isStart true (the Welcome screen), declining or not finishing the download sends
 * ActionManager.ACTION_START so that the screen moves on.
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;
	private final Context mContext;
	private final boolean isStart;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private File apkFile;
	/**
	 * Set on the main thread by the cancel button and read by the download thread, hence volatile.
	 */
	private volatile boolean cancelUpdate = false;

	/**
	 * Runs on the main thread; showDownloadDialog sets mProgress and mDownloadDialog before
	 * download starts, so every message finds them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				goOn();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this(context, false);
	}

	public UpdateManager(Context context, boolean isStart) {
		mContext = context;
		this.isStart = isStart;
	}

	/**
	 * Compares two versions part by part, numbers as numbers: "1.10" is newer than "1.9", and a
	 * missing part counts as 0. Negative, 0 or positive as a is older than, the same as or newer
	 * than b.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// Parts that are not both digits fall back to string order, so "2a" against "10"
			// compares as text and comes out positive.
			int d = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (d != 0)
				return d;
		}
		return 0;
	}

	/**
	 * Offers the new version with its notes; "update" downloads url as apkName.
	 */
	public void checkUpdate(final String url, String content, final String apkName) {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title).setMessage(content)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(url, apkName);
					}
				}).setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goOn();
					}
				}).show();
	}

	private void goOn() {
		// Only a manager built with isStart sends the broadcast; otherwise declining just closes
		// the dialog.
		if (isStart) {
			mContext.sendBroadcast(new Intent(ActionManager.ACTION_START));
		}
	}

	private void showDownloadDialog(String url, String apkName) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
						goOn();
					}
				}).setCancelable(false).show();
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		File dir = mContext.getExternalFilesDir(null);
		apkFile = new File(dir != null ? dir : mContext.getFilesDir(), apkName);
		download(url);
	}

	private void download(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[4096];
					long count = 0;
					int n, last = -1;
					while (!cancelUpdate && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						count += n;
						// Long arithmetic keeps count*100 from overflowing: 1,500,000 of 3,000,000
						// bytes gives 50. With an unknown length (-1), the bar stays at 0.
						int progress = length > 0 ? (int) (count * 100 / length) : 0;
						// Sends one message per change in percent rather than one per 4 KB buffer.
						if (progress != last) {
							last = progress;
							mHandler.obtainMessage(DOWNLOAD, progress, 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// A cancelled download leaves a partial file, so the file is deleted and no
					// finish message is sent.
					if (cancelUpdate) {
						apkFile.delete();
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// After a cancel, the button has already run goOn, so a failure here must not
					// run it again.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					}
				}
			}
		}.start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// The context may not be an activity, so the installer is started in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
