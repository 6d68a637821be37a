/*
 * Runs the settings screen, where each row opens another screen, dials a number, opens the
 * website, clears caches, shares the app or checks for a newer version. Network work runs on plain
 * threads that post their result to one handler on the UI thread, where msg.what 1 marks a share
 * report and any other value an update check. The share picture is copied from the assets to
 * external storage when the screen opens, because the share intent attaches it from there.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.video.ResourceListActivity;
import com.miritor.wirelesscity.entity.Version;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.DataCleanManager;
import com.miritor.wirelesscity.util.FilesUtils;
import com.miritor.wirelesscity.util.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 设置页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_more);
		setHeader(getString(R.string.header_more));
		initWidget();
		copyFromAssets();
 	}

	/**
	 * Every row uses this activity as its listener, so a new row needs its id registered here and
	 * a case in onClick.
	 */
	private void initWidget() {
		findViewById(R.id.relUpdate).setOnClickListener(this); // 版本更新
		findViewById(R.id.relClear).setOnClickListener(this); // 缓存清理
		findViewById(R.id.relAbout).setOnClickListener(this); // 关于我们
		findViewById(R.id.relLeader).setOnClickListener(this); // 使用教程
		findViewById(R.id.relAccess).setOnClickListener(this); // 官网访问
		findViewById(R.id.relShare).setOnClickListener(this); // 软件分享
		findViewById(R.id.relService).setOnClickListener(this); // 客服电话
		findViewById(R.id.relCZ).setOnClickListener(this); // 在线充值
		findViewById(R.id.relJoin).setOnClickListener(this); // 加入我们
		findViewById(R.id.relVideo).setOnClickListener(this);//使用视频
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.relShare:
			shareSoftware();
			break;
		case R.id.relVideo:
			Intent intent = new Intent(this, ResourceListActivity.class);
			this.startActivity(intent);
		break;
		case R.id.relUpdate:
			update();
			break;

		case R.id.relClear:
			DataCleanManager.cleanExternalCache(this);
			DataCleanManager.cleanInternalCache(this);
			showToast("缓存清理完成");
			break;

		case R.id.relAbout:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.relLeader:
			intent = new Intent(this, GuideActivity.class);
			intent.putExtra("isMore", true);
			startActivity(intent);
			break;
		case R.id.relAccess: {

			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.web_address)));
			startActivity(intent);
			break;
		}
		case R.id.relCZ:
			intent = new Intent(this, OrderCZActivity.class);
			startActivity(intent);
			break;
		case R.id.relService:

			// Strips every non-digit, so a label such as "Service: 400-123" dials "400123".
			String phoneString = getString(R.string.more_service).replaceAll("\\D", ""); // 去除非数字内容
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneString));
			startActivity(intent);
			break;
		case R.id.relJoin:
			phoneString = getString(R.string.more_join).replaceAll("\\D", ""); // 去除非数字内容
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneString));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 分享软件，已登录时同时上报分享记录
	 */
	public void shareSoftware() {
		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("image/*");
		// 附件位置
		File file = new File(FilesUtils.SDCardPath() + "/api1.png");

		Uri uri = Uri.fromFile(file);
		// 内容
		email.putExtra("sms_body", getString(R.string.software_share));
		email.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.software_share));
		// 设置附件
		email.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, "share");

		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(email, "请选择分享方式"));
		// Logged-in users also get a share record sent for their mobile number; the reply reaches
		// the handler with what set to 1.
		if (settings.getUserInfo() != null) {
			new Thread() {
				public void run() {
					WebListResult<String> result = new WebService<String>().insertShare(settings.getUserInfo().getMobile());
					Message msg = new Message();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				}

			}.start();
		}

	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				WebListResult<String> result = (WebListResult<String>) msg.obj;
				if (result.getCode() == WebServiceBase.StateEnum.OK) {

				} else {

				}
			} else {
				// Messages from update() leave what at its default of 0 and land here; the
				// progress dialog update() opened is closed first, whatever the result.
				cancelDialog();
				if (msg.obj == null) {
					showToast("网络链接失败");
				} else {
					@SuppressWarnings("unchecked")
					WebListResult<Version> result = (WebListResult<Version>) msg.obj;
					// A reply counts only with an OK code and a note other than "failed"; anything
					// else shows the update error toast.
					if (result.getCode() == WebServiceBase.StateEnum.OK&&!result.getReturnNote().equals("failed")) {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = null;
						try {
							packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						Version version = result.getObject();
						// With no server version string there is nothing to compare, so the check
						// ends with no toast.
						if (version == null || TextUtils.isEmpty(version.getVersion())) {
							return;
						}
						String versionName = packInfo.versionName;
					
						// A flag of zero or more means the installed version name is not behind
						// the server one and only a toast is shown; otherwise the download is
						// offered under a name built from the server version, so "3.2" gives
						// "DZWirelesscity3.2.apk".
						int flag = UpdateManager.compareVersion(versionName, version.getVersion());
						if (flag >= 0) {
							showToast(getString(R.string.more_update_new));
						} else {
							UpdateManager updateManager = new UpdateManager(MoreActivity.this);
							updateManager.checkUpdate(version.getUrl(), version.getContent() ,"DZWirelesscity"+version.getVersion()+".apk");
						}

					} else {
						showToast(getString(R.string.more_update_error));
					}
				}
			}
		}
	};

	/**
	 * Asks whether to log in: btns[0] labels the negative button, which shares without logging in,
	 * and btns[1] the positive one, which opens LoginActivity, so the array needs at least two
	 * labels.
	 */
	public void loginDialog(String[] btns) {
		AlertDialog alertDlg = new AlertDialog.Builder(this).create();
		 
        alertDlg.setTitle("提示");
        alertDlg.setMessage("您还未登录，是否立即登录");
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					shareSoftware();
					dialog.cancel();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
					startActivity(intent);
					dialog.cancel();
				}
			}
		};
		alertDlg.setButton(DialogInterface.BUTTON_NEGATIVE, btns[0], click);
		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, btns[1], click);
		alertDlg.show();
	}

	/**
	 * Writes the bundled api1.png to the external storage folder once, skipping the copy when
	 * storage is not mounted or the file already exists; the asset is decoded and re-encoded as
	 * PNG rather than copied byte for byte, and any error is only printed.
	 */
	public void copyFromAssets() {
		if (FilesUtils.isMount()) {
			try {
				File destDir = new File(FilesUtils.SDCardPath());
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				File myFile = new File(destDir.getAbsolutePath() + File.separator + "api1.png");
				if (!myFile.exists()) {

					myFile.createNewFile();
					// 创建文件
					FileOutputStream fos = new FileOutputStream(myFile);
					InputStream in = getResources().getAssets().open("api1.png");
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					// 写入数据
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 版本更新
	 */
	void update() {
		// The dialog is shown before the thread starts and closed by the handler once any reply
		// arrives, a null one included.
		showDialog(this);
		new Thread() {
			public void run() {
				WebListResult<Version> result = new WebService<Version>().update();
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and skips the superclass, so this activity handles no key
		// press itself.
		return false;
	}
}
