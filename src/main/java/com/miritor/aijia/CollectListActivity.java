/*
 * Lists the user's collected commodities, loaded by CollectCommodityListTask for the mobile number
 * in settings, with the empty view supplied here and retry through the error button. A tap opens
 * the commodity's detail screen. A long press asks for confirmation and then deletes the
 * collection on a worker thread. The worker hands the result to mHandler, which closes the
 * progress dialog and reports the outcome. On success it also clears the list and loads it again.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miritor.aijia.base.LoadBaseActivity;
import com.miritor.aijia.task.CollectCommodityListTask;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ListUiData;
import com.miritor.wirelesscity.util.UiUtils;

/**
 * Collection list
 */
public class CollectListActivity extends LoadBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		setBackClickListener();
		
		setHeader(getString(R.string.header_collect));

		initWidget();
		loadData();
	}

	private void initWidget() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		findViewById(R.id.btnError).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnError:
			UiUtils.resetLoadingDone(this);
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public View getNoDataView() {
		return getDefaultNoData(this, R.string.no_data);
	}

	@Override
	public void loadData() {
		// Needs a user in settings, since the mobile number is read from it directly.
		new CollectCommodityListTask(this, settings.getUserInfo().getMobile()).execute();
	}

	// collection item click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CommodityDetailActivity.class);
		// Items in this list are ListUiData wrappers whose object is the Commodity, so both casts
		// are needed to reach the id.
		intent.putExtra("commodityId", ((Commodity)((ListUiData) parent.getItemAtPosition(position)).getObject()).getCommodityID());
		startActivity(intent);
	}

	// delete collection
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Final so the dialog listener and the worker thread can read it after this method
		// returns.
		final Commodity commodity = (Commodity)((ListUiData) parent.getItemAtPosition(position)).getObject();
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("提示");
		dialog.setMessage("是否删除该收藏");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					// The progress dialog shown here is closed in mHandler when the result
					// arrives.
					showDialog(CollectListActivity.this);
					new Thread() {
						@Override
						public void run() {
							WebService service = new WebService();
							// The blocking network call runs off the main thread; its result
							// travels back to the main thread as msg.obj.
							WebListResult<String> result = service.deleteCollection(commodity.getCommodityID(), settings.getUserInfo().getMobile());
							Message msg = new Message();
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}.start();
					// falls through to dismiss the dialog
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		};
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
		dialog.show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			cancelDialog();

			// A null result is reported as a network failure.
			if (msg.obj == null) {
				confirmAlert(CollectListActivity.this, "提示", "网络连接失败");
			} else {
				WebListResult<String> result = (WebListResult<String>) msg.obj;
				if (result.getCode() == WebServiceBase.StateEnum.OK) {
					confirmAlert(CollectListActivity.this, "提示", result.getReturnNote());
					UiUtils.resetLoadingDone(CollectListActivity.this);
					// Clearing the adapter before reloading removes the deleted row from view at
					// once.
					listView.setAdapter(null);
					loadData();
				} else {
					confirmAlert(CollectListActivity.this, "提示", "访问服务器失败");
				}
			}
		}
	};

	@Override
	public String getID(Object object) {
		return null;
	}
}
