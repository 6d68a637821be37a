/*
 * Lists the logged-in user's downloaded coupons in a grid and lets the user open or delete one.
 * CouponListTask fetches the coupons by the user's mobile off the main thread. Back on the main
 * thread it hides the loading panel and shows the error view, the empty view or the grid, and it
 * stores the list that onItemLongClick indexes into. A long press asks for confirmation, then
 * deletes on a background thread and posts the result to mHandler. mHandler reports the outcome
 * and, on success, reloads the list through a new task; the error view's button retries the fetch.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.miritor.aijia.adapter.DownloadAdapter;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.List;

public class DownloadListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	GridView gridView;
	/**
	 * Set only in onPostExecute when the fetch succeeds, so it stays null before the first load
	 * and after a failed one.
	 */
	private List<Commodity> list;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelDialog();
			if (msg.obj == null) {
				confirmAlert(DownloadListActivity.this, "提示", "网络连接失败");
			} else {
				WebListResult<String> returnResult = (WebListResult<String>) msg.obj;
				if (returnResult.getCode() == WebServiceBase.StateEnum.OK) {
					confirmAlert(DownloadListActivity.this, "提示",
							returnResult.getReturnNote());
					// The loading state is reset before the list task runs again, so the reload
					// starts from the loading panel.
					UiUtils.resetLoadingDone(DownloadListActivity.this);
					new CouponListTask().execute();
				} else {
					confirmAlert(DownloadListActivity.this, "提示", "访问服务器失败");
				}
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		setBackClickListener();
		setHeader(this.getString(R.string.header_download));
		gridView = (GridView) findViewById(R.id.down_coupon);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		((TextView) findViewById(R.id.btnError)).setOnClickListener(this);

		new CouponListTask().execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnError:
			// Retrying resets the loading state first, then fetches the list again.
			UiUtils.resetLoadingDone(this);
			new CouponListTask().execute();
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The grid position indexes this list directly because the adapter was built from the same
		// list.
		final Commodity commodity = list.get(position);

		AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(this);
		// The dialog is created first, and its buttons are attached to it before show.
		AlertDialog dialog = alterDiaglog.create();
		dialog.setTitle("提示");
		dialog.setMessage("是否删除优惠券");

		DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:// "确定"按钮删除优惠券，随后关闭对话框
					showDialog(DownloadListActivity.this);
					// The delete call runs off the main thread, and its result returns through
					// mHandler.
					new Thread() {
						public void run() {
							WebService service = new WebService();
							WebListResult<String> returnResult = service
									.deleteCoupon(commodity.getDownLoadid());
							Message msg = new Message();

							msg.obj = returnResult;
							mHandler.sendMessage(msg);
						};

					}.start();
				// The positive case has no break and falls into this case, so the dialog is also
				// cancelled once the deletion thread has started.
				case AlertDialog.BUTTON_NEGATIVE:// "取消"按钮取消对话框
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		};

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", btnClickListener);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", btnClickListener);
		dialog.show();

		// Returning true consumes the long press, so the click listener does not also open the
		// detail screen.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter, so a click only arrives once a non-empty list is bound.
		Commodity commodity = (Commodity) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, CommodityDetailActivity.class);
		intent.putExtra("commodityId", commodity.getCommodityID());
		startActivity(intent);
	}

	class CouponListTask extends AsyncTask<Void, Void, List<Commodity>> {

		@Override
		protected List<Commodity> doInBackground(Void... params) {
			WebService service = new WebService();
			// Assumes user info exists in settings; no null check is made.
			WebListResult<Commodity> data = service.getCouponBymobile(settings
					.getUserInfo().getMobile());

			// Any non-OK code becomes null, which onPostExecute shows as the error view. An OK
			// response with no items shows the empty view instead.
			if (data.getCode() == WebServiceBase.StateEnum.OK)
				return data.getData();
			else
				return null;
		}

		@Override
		protected void onPostExecute(List<Commodity> result) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			if (result == null) {
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			} else if (result.size() == 0) {
				findViewById(R.id.download_no_data).setVisibility(View.VISIBLE);
				// Clearing the adapter matters after a reload that follows deleting the last
				// coupon; otherwise the old grid would stay on screen.
				gridView.setAdapter(null);
				list = result;
			} else {
				list = result;
				DownloadAdapter adapter = new DownloadAdapter(
						DownloadListActivity.this, list);
				gridView.setAdapter(adapter);
				super.onPostExecute(result);
			}

		}
	}

}
