/*
 * Shows the current user's orders for the orderType passed in the intent, lets three toggles
 * filter them by payment state, and lets the user delete or cancel unpaid orders from a long-press
 * menu. loadData starts OrderListTaks, which fetches in the background, stores the result in list,
 * drops orders without commodities and binds a new MyAdapter. The toggles call orderChange, which
 * copies matching orders into searchlist and binds that instead. A delete or cancel runs the web
 * call on a plain thread and posts the result to mHandler, which reloads on success. A pay-success
 * broadcast, registered in onCreate and unregistered in onDestroy, also triggers a reload.
 */
package com.miritor.aijia.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miritor.aijia.R;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.manager.ActionManager;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener ,CompoundButton.OnCheckedChangeListener{
		
	/**
	 * Adapter currently bound to listView; click and context-menu positions are resolved through
	 * it, so it must be replaced whenever a different list is bound.
	 */
	private MyAdapter adapter;
	/**
	 * Sent to myOrders as the query type; 0 when the intent carries no "orderType" extra.
	 */
	private int orderType ;
	/**
	 * Fetched orders after pruning; null after a failed fetch, which makes orderChange do nothing.
	 */
	private List<Order> list;
	/**
	 * Created once in onCreate and then cleared and refilled by orderChange, so the filtered
	 * adapter shares this instance.
	 */
	private List<Order> searchlist;
	ListView listView;
	/**
	 * Indexed directly by getPayState in MyAdapter.getView; indices 2 and 3 display empty text.
	 */
	private	String[] payState = {"未付款","已付款","","","已使用","已发货"}; //0为未付款,1为已付款 4 已使用。5 已发货
	/**
	 * Order is all, not paid, paid, set from toggleIds in initWidget; onCheckedChanged relies on
	 * this index order.
	 */
	ToggleButton[] ordertBtn = new ToggleButton[3];
	
	/**
	 * 是否成功支付成功接收广播
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ActionManager.ACTION_PAY_SUCCESS.equals(intent.getAction())) {
				findViewById(R.id.download_no_data).setVisibility(View.GONE);
				UiUtils.resetLoadingDone(OrderListActivity.this);
				loadData();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		setBackClickListener();
		orderType = getIntent().getIntExtra("orderType", 0);
		setHeader(getString(R.string.header_order_list));
		searchlist = new ArrayList<Order>();
		// Paired with unregisterReceiver in onDestroy; the receiver keeps a reference to this
		// activity until then.
		registerReceiver(receiver, new IntentFilter(ActionManager.ACTION_PAY_SUCCESS));
		
		initWidget();
		loadData();
	}

	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	/**
	 * 初始化控件所有事件
	 */
	void initWidget(){
		TextView txtError = (TextView)findViewById(R.id.btnError);
		txtError.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.order_list);
		int[] toggleIds = {R.id.order_all, R.id.order_notPay, R.id.order_paid};
		for (int i = 0; i < 3; i++) {
			ordertBtn[i] = (ToggleButton) findViewById(toggleIds[i]);
			ordertBtn[i].setOnCheckedChangeListener(this);
		}
		
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
	}
	
	
	/**
	 * 定义长按菜单项的创建方法
	 * @param menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("请选择");
		// Item ids 0 and 1 are read in onContextItemSelected to choose delete or cancel.
		menu.add(0, 0, 0, "删除订单");
		menu.add(0, 1, 0, "取消订单");
	}
	
	/**
	 * 处理长按菜单项的选择
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo info = item.getMenuInfo();
		if (info instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The menu position is looked up in the list the adapter shows.
			final Order order = (Order) adapter.getItem(menuInfo.position);// 得到listView中被选中的条目对象
			// 根据菜单项的id分别进行处理操作
			int id = item.getItemId();
			// Any non-zero pay state blocks both actions; only unpaid orders (state 0) reach the
			// confirmation dialog.
			if (order.getPayState() != 0) {
				confirmAlert(OrderListActivity.this, (id == 0) ? "无法删除"
						: "无法取消", "该订单已支付");
				return false;
			} else {
				// Menu id 0 (delete) becomes server state 3, id 1 (cancel) becomes 6.
				final int state = (id == 0) ? 3 : 6;
				String s = (id == 0) ? "是否删除订单" : "是否取消订单";
				AlertDialog dialog = new AlertDialog.Builder(OrderListActivity.this).create();
				dialog.setTitle("提示");
				dialog.setMessage(s);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive case has no break: after starting the request it falls into
						// the negative case so the dialog is closed either way.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							
								showDialog(OrderListActivity.this);
								// The web call runs off the UI thread; mHandler, created with the
								// activity on the main thread, receives the result there.
								new Thread() {
				                    public void run() {
				                    	WebListResult<String> result = new WebService<String>()
											.updateOrderExistState(order.getOrderSen(),
													state); // 3 删除，6 取消
				                    	Message msg = new Message();
										msg.obj = result;
										msg.arg1 = state;
										mHandler.sendMessage(msg);
				                    	
				                    }
				                }.start();
							// 继续执行下面的关闭对话框
						case DialogInterface.BUTTON_NEGATIVE:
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
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 更改订单状态的handler
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog opened before the request, on every outcome.
			cancelDialog();
			if(null != msg.obj){
				WebListResult<String> result = (WebListResult<String>)msg.obj;
				// On success the whole list is refetched; onPostExecute then binds the unfiltered
				// list regardless of which toggle is checked.
				if (result.getCode() == WebServiceBase.StateEnum.OK) {
					showToast(result.getReturnNote());
					UiUtils.resetLoadingDone(OrderListActivity.this);
					loadData();
				}else{
					showToast("删除失败");
				}
			}else{
				showToast("删除失败");
			}
		}
		
	};
		
	/**
	 * Each call starts a new task; the list is rebound only when that task's onPostExecute runs.
	 */
	private void loadData(){
		new OrderListTaks().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the error view that onPostExecute shows when the fetch fails.
		case R.id.btnError:
			UiUtils.resetLoadingDone(this);
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes whichever list the adapter holds, full or filtered.
		Order order = (Order) adapter.getItem(position);
		Intent intent = new Intent(this, OrderInfoActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("order",order);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * type is compared with getPayState, and 2 means all orders; with a null or empty list nothing
	 * changes and the previous adapter stays bound.
	 */
	void orderChange(int type){
		if(list != null && list.size() > 0){
			searchlist.clear();
			for(Order order : list){
				 if(type == 2 || order.getPayState() == type)
					searchlist.add(order); 
			}
			
			// With no match, the no-data view is shown over an empty list.
			findViewById(R.id.download_no_data).setVisibility(searchlist.size() == 0 ? View.VISIBLE : View.GONE);
			adapter = new MyAdapter(OrderListActivity.this, searchlist);
			listView.setAdapter(adapter);
		}
	}

	class OrderListTaks extends AsyncTask<Void, Void, List<Order>>{

		@Override
		protected List<Order> doInBackground(Void... params) {
			// A non-OK code returns null so onPostExecute shows the error view instead of a list.
			WebListResult<Order> result = new WebService<Order>().myOrders(settings.getUserInfo().getMobile(), orderType);
			if(result.getCode() != WebServiceBase.StateEnum.OK){
				return null;
			}
			return result.getData();
		}

		@Override
		protected void onPostExecute(List<Order> result) {
			// Three outcomes: null shows the error view, non-empty binds the list, and empty shows
			// the no-data view.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			list = result;
			if(list == null){
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			}else if(!list.isEmpty()){
				
				// Removal goes through the iterator, which is needed to delete while iterating;
				// the pruned list is also what orderChange filters later.
				for(Iterator<Order> it = list.iterator();it.hasNext();){  
					Order order = it.next();
					if(order.getCommodities() == null || order.getCommodities().size() == 0){
						it.remove();
					}
				}
				listView.setVisibility(View.VISIBLE);
				adapter = new MyAdapter(OrderListActivity.this, list);
				listView.setAdapter(adapter);
			}else{
				findViewById(R.id.download_no_data).setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uncheck events are ignored; the checked button is made unclickable so a second tap
		// cannot uncheck it, and the others are unchecked and re-enabled.
		if(isChecked){
			for(int i = 0; i < 3; i++){
				ToggleButton temp = ordertBtn[i];
				if(buttonView.getId() != temp.getId()){
					temp.setChecked(false);
					temp.setClickable(true);
				}else{
					buttonView.setClickable(false);
					// Maps toggle index to filter type: all (0) gives 2, not paid (1) gives 0,
					// paid (2) gives 1.
					orderChange((i+2)%3);
				}
			}
		}
	}
	
	class MyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<Order> list;
		private Context context;
		
		public MyAdapter(Context context,List<Order> list){
			inflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and getItem then returns null.
			return list == null?0:list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows are cleared by resetView before rebinding, so no field shows a
			// previous order's value.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_order_list_child, null);
				holder.goodsImg=(ImageView) convertView.findViewById(R.id.details_img);
				holder.nameText=(TextView) convertView.findViewById(R.id.name);
				holder.tradeNoText=(TextView) convertView.findViewById(R.id.trade_no);
				holder.priceText=(TextView) convertView.findViewById(R.id.price);
				holder.stateText=(TextView) convertView.findViewById(R.id.state);
				holder.timeText=(TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				resetView(holder);
			}
			Order order = list.get(position);
			holder.tradeNoText.setText(order.getOrderSen());
			holder.priceText.setText(order.getPrice());
			// Order state 6 (cancelled) takes precedence over the pay-state label.
			if(order.getOrderState() == 6){
				holder.stateText.setText("已取消");	
			}else
				holder.stateText.setText(payState[order.getPayState()]);
			holder.timeText.setText(order.getCreateDate());
			
			// A price string of exactly "0.0" replaces the price with the score followed by the
			// 商城币 label.
			if("0.0".equals(order.getPrice())){
				holder.priceText.setText(order.getScore()+"商城币");
			}
			String name = "";
			// Only the first commodity's image and name are shown.
			if(order.getCommodities() != null && order.getCommodities().size() > 0){
				ImageView imgIcon=holder.goodsImg;
				ImageLoadUtils.loadImage(context, order.getCommodities().get(0).getCommidityImg(),imgIcon, "img");
				name = order.getCommodities().get(0).getCommodityName();
			}
			holder.nameText.setText(name);
			// The name row is hidden when the name is empty or the literal text "null".
			if(TextUtils.isEmpty(name) || name.equals("null"))
				holder.nameText.setVisibility(View.GONE);
			else
				holder.nameText.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		
		/**
		 * timeText is not cleared here because getView always sets it.
		 */
		private void resetView(ViewHolder holder){
			holder.goodsImg.setImageDrawable(null);
			holder.nameText.setText("");
			holder.tradeNoText.setText("");
			holder.priceText.setText("");
			holder.stateText.setText("");
		}
		
		
		class ViewHolder{
			
			ImageView goodsImg;
			TextView nameText;
			TextView tradeNoText;
			TextView priceText;
			TextView stateText;
			TextView timeText;
		}
		
	}

}
