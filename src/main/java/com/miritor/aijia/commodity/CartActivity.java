/*
 * Shows the user's shopping cart and turns a selection from it into an order or a deletion.
 * CartTask fetches the cart in the background and rebuilds list, the parallel checkMap of per-row
 * selection flags, and a fresh CartListAdapter; totalCost then sums the checked rows into the
 * price labels. The pay button copies the checked rows into selectList and starts OrderActivity
 * with them and the total. The delete button removes them through background web calls whose
 * success count reaches mHandler, which reloads the cart. An order-submit broadcast also triggers
 * a reload.
 */
package com.miritor.aijia.commodity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritor.aijia.R;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.manager.ActionManager;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.UiUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 购物车
 */
public class CartActivity extends BaseActivity {

	/**
	 * Cart items from the last successful load, null until then; index i matches index i of
	 * checkMap.
	 */
	private List<Commodity> list;
	ListView listView;

	TextView totalPriceText, goodsPriceText;
	CheckBox selectTotal;
	Button deleteBtn;
	Button payBtn;
	/**
	 * One flag per row of list, true when that row is checked; cleared and refilled with false on
	 * each load, so a selection does not survive a reload.
	 */
	private List<Boolean> checkMap;

	Dialog myDialog;

	/**
	 * Sum of the checked rows from the last totalCost call, passed to OrderActivity as
	 * "totalPrice".
	 */
	private float totalPrice;

	/**
	 * Checked rows, rebuilt by selectData from checkMap before paying or deleting.
	 */
	private List<Commodity> selectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_car);
		setHeader(getString(R.string.header_car));
		setBackClickListener();
		selectList = new ArrayList<Commodity>();
		checkMap = new ArrayList<Boolean>();
		initWidget();
		loadData();

		// Reloads the cart whenever an order-submit broadcast arrives, until the screen is destroyed.
		registerReceiver(receiver, new IntentFilter(ActionManager.ACTION_ORDER_SUBMIT));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Drops the adapter and hides the list and the no-data panel before reloading, so CartTask's
	 * onPostExecute decides afresh which panel to show.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (ActionManager.ACTION_ORDER_SUBMIT.equals(intentAction)) {
				adapter = null;
				findViewById(R.id.buy_list).setVisibility(View.GONE);
				findViewById(R.id.download_no_data).setVisibility(View.GONE);
			
				UiUtils.resetLoadingDone(CartActivity.this);
				loadData();
			}

		}
	};

	/**
	 * Must run after setContentView and before loadData, since CartTask's result handling uses
	 * listView and the price labels found here.
	 */
	private void initWidget() {
		selectTotal = (CheckBox) findViewById(R.id.select_total);
		totalPriceText = (TextView) findViewById(R.id.car_total);
		goodsPriceText = (TextView) findViewById(R.id.car_price_goods);
		payBtn = (Button) findViewById(R.id.btnPay);
		deleteBtn = (Button) findViewById(R.id.btnOk);

		listView = (ListView) findViewById(R.id.buy_list);
		// Retry from the error panel: resets the loading state and fetches the cart again.
		TextView txtError = (TextView)findViewById(R.id.btnError);
		txtError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UiUtils.resetLoadingDone(CartActivity.this);
				loadData();
				
				
			}
		});
		deleteBtn.setText("删除");
		// Labels show 0.00 until a load or a selection change runs totalCost.
		setText(totalPriceText, R.string.car_total_str, "0.00");
		setText(goodsPriceText, R.string.car_price_goods_str, "0.00");
		setListener();
	}

	void loadData() {
		// Each call starts a new CartTask, so two quick reloads run two fetches.
		new CartTask().execute();
	}
    //删除当前商品
	void deleteCommodity(final String commodityID) {
		// Deletes one commodity on a worker thread and posts the raw WebListResult as msg.obj to
		// mHandler.
		showDialog(this);
		new Thread() {
			public void run() {
				WebService service = new WebService();
				WebListResult<String> result = service
						.deleteCommodityFormShopCart(settings.getUserInfo()
								.getMobile(), commodityID);
				
				
				Message message = new Message();
				message.obj = result;
				mHandler.sendMessage(message);

			};
		}.start();
	}
    // 删除商品
	void deleteCommodities() {
		showDialog(this);
		// A copy, so a reload or tap that changes selectList meanwhile does not change what is deleted.
		final List<Commodity> deleteList = new ArrayList<Commodity>(selectList);
		new Thread() {
			public void run() {

				// Counts only deletions whose return note is "success"; a null result or any other
				// note counts as failed, and the loop goes on with the next item. Example: 3
				// selected, 2 succeed, arg1 becomes 2.
				int count = 0;
				for (int i = 0; i < deleteList.size(); i++) {
					WebService service = new WebService();
					WebListResult<String> result = service
							.deleteCommodityFormShopCart(settings.getUserInfo()
									.getMobile(), deleteList.get(i)
									.getCommodityID());

					if (result != null
							&& result.getReturnNote().equals("success")) {
						count++;
					}
				}

				// Only the count travels to mHandler, which runs on the main thread and may touch
				// views.
				Message message = new Message();
				message.arg1 = count;
				mHandler.sendMessage(message);

			};
		}.start();
	}
    //判断已经选中

	private boolean hasDataSelected() {
		// Scans from the last flag down and stops at the first checked one; an empty checkMap
		// gives false.
		boolean result = false;
		for (int i = checkMap.size() - 1; i >= 0; i--) {
			if (checkMap.get(i)) {
				result = true;
				break;
			}
		}
		return result;
	}
   //选中商品
	private void selectData() {
		// Rebuilds selectList from scratch so unchecked rows drop out; needs list and checkMap of
		// equal length, which CartTask sets up.
		this.selectList.clear();
		for (int i = 0; i < checkMap.size(); i++) {
			if (checkMap.get(i)) {
				selectList.add(list.get(i));
			}
		}
	}

	private void setListener() {
       //设置监听事件
		selectTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Every flag in checkMap is set, while only rows with a child view get their
				// CheckBox updated now; the others pick up the flag from checkMap when getView
				// binds them.
				if (checkMap != null) {
					int itemSize = checkMap.size();
					for (int i = 0; i < itemSize; i++) {
						LinearLayout itemView = (LinearLayout) listView
								.getChildAt(i);
						// 只有可见的条目有子视图
						if (itemView != null) {
							CheckBox select_item = (CheckBox) itemView
									.findViewById(R.id.select_item);
							select_item.setChecked(isChecked);
						}
						checkMap.set(i, isChecked);
					}

				}
				// Recomputes the totals so the labels match the new all-or-nothing selection.
				totalCost();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// selectData runs first so the deletion uses the checks as they are at this tap.
				selectData();
				if (!hasDataSelected()) {
					Toast.makeText(CartActivity.this, "请选择商品",
							Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog alert = new AlertDialog.Builder(CartActivity.this).create();
					alert.setTitle("提示");
					alert.setMessage("确认删除该商品？");
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive case falls through into the negative one, so confirming
							// starts the deletion and then cancels the dialog; the negative button
							// only cancels.
							switch (which) {
							case AlertDialog.BUTTON_POSITIVE:
								// 删除商品
								deleteCommodities();
							case AlertDialog.BUTTON_NEGATIVE:
								dialog.cancel();
							}
						}
					};
					alert.setButton("确定", listener);
					alert.setButton2("取消", listener);
					alert.show();

					
					
				}
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectData();
				if (selectList == null || selectList.isEmpty()) {
					Toast.makeText(CartActivity.this, "请选择至少一种商品",
							Toast.LENGTH_SHORT).show();
				} else {
					// When checkOrder returns false for the selection, no order screen opens and
					// an alert is shown instead.
					if (!checkOrder(selectList)) {
						confirmAlert(CartActivity.this, "订单提交失败", "已选商品中含有已过期商品");
					} else {
                          //确定已经选中
						totalCost();
						Intent intent = new Intent(CartActivity.this,
								OrderActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putSerializable("commodity",
								(Serializable) selectList);
						intent.putExtras(bundle);
						intent.putExtra("totalPrice", totalPrice);
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Sums unit price times buy count over the checked rows, then writes the sum to totalPrice and
	 * to both price labels. The shown price must parse as a float once "元" is removed, or
	 * Float.valueOf throws. Example: "12.5元" with count 2 gives 25.0, shown as "25.00"; no checked
	 * rows give "0.00".
	 */
	private void totalCost() {
		float result = 0;
		for (int i = 0; i < checkMap.size(); i++) {
			if (checkMap.get(i)) {
				String unitStr = list.get(i).getShowPrice();
				float price = Float.valueOf(unitStr.replace("元", ""))
						* list.get(i).getBuyCount();
				result = result + price;
			}
		}
		
		//float2字符串
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		
		// The pattern keeps two decimals and at least one integer digit, so 0.5 becomes "0.50".
		String total = decimalFormat.format(result);
		
		this.totalPrice = result;
		setText(totalPriceText, R.string.car_total_str, total);
		setText(goodsPriceText, R.string.car_price_goods_str, total);
	}

	/**
	 * Fills the shared R.string.price format with an already formatted price string.
	 */
	private void setText(TextView t, String s) {
		t.setText(String.format(getString(R.string.price), s));
	}

	private void setText(TextView t, int formatId, String s) {
		t.setText(String.format(getString(formatId), s));
	}

	/**
	 * Returns the current time as yyyy-MM-dd HH:mm:ss, formatted with the Chinese locale.
	 */
	String timeFormat() {
		 //获取当前时间
		Date myDate = new Date();
		
		//字符串时间格式
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		
		//时间对象转字符串
		String s = sdf.format(myDate);
		return s;
	}

	/**
	 * Binds each cart row and handles its check box and count button; clicks change checkMap or
	 * the item's buy count, then notifyDataSetChanged redraws the rows, which reruns totalCost.
	 */
	class CartListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Commodity> list;

		public CartListAdapter(Context context, List<Commodity> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row instead of recycling convertView, so no state from a
			// previous row carries over.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_car_list, null);
			holder.select = (CheckBox) convertView
					.findViewById(R.id.select_item);
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.goods_img);
			holder.preferentialtext = (TextView) convertView
					.findViewById(R.id.goods_introduce);
			holder.unitPriceText = (TextView) convertView
					.findViewById(R.id.goods_price_unit);
			holder.totalPriceText = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.countEditText = (Button) convertView
					.findViewById(R.id.goods_count);
			convertView.setTag(holder);

			final Commodity info = list.get(position);
			// The check state comes from checkMap, not from the view, so rows scrolled back into
			// view show the stored selection.
			holder.select.setChecked(checkMap.get(position));
			holder.preferentialtext.setText(info.getCommodityName());
			String unitStr = info.getShowPrice();
			setText(holder.unitPriceText, unitStr);
			setText(holder.totalPriceText, goodsPrice(info));
			holder.countEditText.setText(String.valueOf(info.getBuyCount()));

			// Recomputes the totals on each bind; this is how a check toggled in onClick reaches
			// the price labels after notifyDataSetChanged.
			totalCost();

			ImageView imageView = holder.goodsImg;

			ImageLoadUtils.loadImage(CartActivity.this,
					info.getCommidityImg(),
					imageView, "img");

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.select_item) {
						// Flips the stored flag for this row; the CheckBox has already toggled
						// itself on the click.
						checkMap.set(position, !checkMap.get(position));
					} else if (v.getId() == R.id.goods_count) {
						// Items whose getIsVirtual() is 0 refuse count changes and only show a
						// toast.
						if (info.getIsVirtual() == 0) {
							Toast.makeText(CartActivity.this,
									"虚拟商品只能单件购买", Toast.LENGTH_SHORT).show();
							return;
						} else {
							myDialog = new Dialog(CartActivity.this,
									R.style.MyDialog);

							myDialog.setContentView(R.layout.dialog_goods_count);
							LinearLayout linear = (LinearLayout) myDialog
									.findViewById(R.id.dialog_count);
							android.view.ViewGroup.LayoutParams params = linear
									.getLayoutParams();

							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay()
									.getMetrics(dm);
							// The dialog is 75% of the screen width, e.g. 810 px on a 1080 px wide
							// display.
							float dialogWidth = dm.widthPixels * 0.75f;

							params.width = (int) dialogWidth;

							final Button reduceBtn = (Button) myDialog
									.findViewById(R.id.dialog_goods_reduce);
							final Button increaseBtn = (Button) myDialog
									.findViewById(R.id.dialog_goods_increase);
							final EditText countEdit = (EditText) myDialog
									.findViewById(R.id.dialog_goods_count_edit);
							final Button btnOk = (Button) myDialog
									.findViewById(R.id.dialog_button_ok);
							final Button btnCancel = (Button) myDialog
									.findViewById(R.id.dialog_button_cancel);
							countEdit.setText(String.valueOf(info.getBuyCount()));

							View.OnClickListener changeListener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Empty or non-numeric text keeps the current count.
									int count;
									try {
										count = Integer.valueOf(countEdit.getText()
												.toString().trim());
									} catch (NumberFormatException e) {
										count = info.getBuyCount();
									}

									// Reduce stops at 1, and increase has no upper limit. Example:
									// text "3" and reduce gives 2; text "1" stays 1.
									if (v.getId() == R.id.dialog_goods_reduce) {
										if (count > 1) {
											count--;
										}
									} else if (v.getId() == R.id.dialog_goods_increase) {
										count++;
									} else if (v.getId() == R.id.dialog_button_ok) {
										// Only OK writes the count into the item, then redraws the
										// rows so the row total and cart total use the new count.
										info.setBuyCount(count);
										notifyDataSetChanged();
										myDialog.cancel();
									} else if (v.getId() == R.id.dialog_button_cancel) {
										myDialog.cancel();
									}

									// Runs for every button, writing the parsed count back so
									// unparsable text is replaced, and moving the cursor to the
									// end.
									countEdit.setText(String.valueOf(count));
									countEdit.setSelection(countEdit.length());

								}
							};

							reduceBtn.setOnClickListener(changeListener);
							increaseBtn.setOnClickListener(changeListener);
							btnOk.setOnClickListener(changeListener);
							btnCancel.setOnClickListener(changeListener);

							countEdit.setSelection(countEdit.length());
							 //dialog显示
							myDialog.show();
						}
					}
					// Runs after both branches, so the rows redraw and the totals refresh after a
					// check toggle.
					notifyDataSetChanged();
				}
			};
			holder.select.setOnClickListener(listener);
			holder.countEditText.setOnClickListener(listener);
			return convertView;
		}

		void resetView(ViewHolder holder) {
			holder.select.setChecked(false);
			holder.goodsImg.setImageDrawable(null);
			holder.preferentialtext.setText(null);
			holder.unitPriceText.setText(null);
			holder.totalPriceText.setText(null);
			holder.countEditText.setText(null);
		}
	}
   //获取购物车数据的AsyncTask
	class CartTask extends AsyncTask<Void, Void, WebListResult<Commodity>> {

		@Override
		protected WebListResult<Commodity> doInBackground(Void... params) {
			// Runs off the main thread. Any code other than OK turns the result into null, which
			// onPostExecute shows as the error panel.
			WebService service = new WebService();
			WebListResult<Commodity> result = service
					.myShopCart(settings.getUserInfo().getMobile());
			if (result.getCode() != WebServiceBase.StateEnum.OK) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(WebListResult<Commodity> result) {

			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			// Selection and totals are reset before the result is inspected, so every load, failed
			// ones included, leaves nothing checked and 0.00 shown.
			checkMap.clear();
			selectList.clear();
			totalCost();
			if (result != null) {
				// The return note picks the panel: "failed" shows the error panel, the empty-cart
				// text shows the no-data panel, and anything else is treated as cart data.
				if ("failed".equals(result.getReturnNote())) {
					findViewById(R.id.error).setVisibility(View.VISIBLE);
				} else if ("购物车中没有任何物品!".equals(result.getReturnNote())) {

					findViewById(R.id.download_no_data).setVisibility(
							View.VISIBLE);
				} else {
					list = result.getData();

					if (list == null || list.isEmpty()) {
						findViewById(R.id.error).setVisibility(View.VISIBLE);
					} else {
						// One false flag per item keeps checkMap the same length as list, which
						// selectData, totalCost and getView rely on.
						for (int i = 0; i < list.size(); i++) {
							checkMap.add(i, false);
						}
						listView.setVisibility(View.VISIBLE);
						adapter = new CartListAdapter(CartActivity.this,
								list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Holds one row's views; stored as the row's tag.
	 */
	class ViewHolder {
		CheckBox select;
		ImageView goodsImg;
		TextView preferentialtext;
		TextView unitPriceText, totalPriceText;
		Button countEditText;
	}

	/**
	 * Price of one row: the unit price with "元" removed, times the buy count, to two decimals;
	 * e.g. "8元" with count 3 gives "24.00".
	 */
	private String goodsPrice(Commodity info) {
		float totalprice = Float.valueOf(info.getShowPrice()
				.replace("元", ""))
				* info.getBuyCount();
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		String total = decimalFormat.format(totalprice);
		return total;
	}

	private CartListAdapter adapter;

	/**
	 * Created on the main thread, so handleMessage runs there. arg1 is the number of deleted
	 * items: above 0 it toasts the count, hides the list and reloads the cart; otherwise it toasts
	 * failure.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelDialog();
			if (msg.arg1>0) {
				showToast("已成功删除"  +msg.arg1+"件商品");
				adapter = null;
				findViewById(R.id.buy_list).setVisibility(View.GONE);
			
				UiUtils.resetLoadingDone(CartActivity.this);
			loadData();
			}else {
				showToast("删除失败");
			}
		};
	};

}
