/*
 * Shows one commodity whose id arrives in the "commodityId" intent extra. CommodityTask fetches it
 * off the main thread, stores it in info and binds it. When its smsSign is 1 the page runs in
 * coupon mode (no prices, download count, coupon download); otherwise it runs in purchase mode
 * (prices, sales, inventory, add to cart). Cart, coupon and collect requests each need a logged-in
 * user, run on their own thread and post a Message to handler, which picks the outcome by
 * msg.what. BusiListAdapter lists the outlets and lets the user dial one or open it on a map.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.commodity.CartActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.entity.Company;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.ToHtml;
import com.miritor.wirelesscity.util.UiUtils;
import com.miritor.wirelesscity.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommodityDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Null until CommodityTask succeeds; onPostExecute sets it before bindData, which reads it
	 * together with its argument, and the button actions read it later.
	 */
	private Commodity info;// 商品信息

	/**
	 * 商品图片
	 */
	ImageView imageView;

	/**
	 * 商品展示价格
	 */
	TextView commodityPrice;
	/**
	 * Holds the show price; commodityPrice holds the commodity price, drawn struck through in
	 * bindData.
	 */
	TextView showPrice;

	/**
	 * 商品有效期
	 */
	TextView date;

	/**
	 * 商品购买按钮
	 */
	Button groupBuyBtn;

	/**
	 * 商品名称
	 */
	TextView nameView;

	/**
	 * 已领张数（优惠券的已领张数，团购的已购张数）
	 */
	TextView countStrView;
	/**
	 * Both count views are filled per mode in bindData: countView gets downloadFree for coupons or
	 * sales otherwise.
	 */
	TextView countView;
	/**
	 * The inventory row is hidden in coupon mode and shown in purchase mode.
	 */
	LinearLayout inventoryStrView;
	TextView inventoryView;

	/**
	 * 详细介绍
	 */
	TextView textView;

	/**
	 * 网点列表
	 */
	ListView busiList;

	/**
	 * Overwritten with the user's mobile just before each request thread starts, and read inside
	 * that thread.
	 */
	private String mobile = "";
	/**
	 * Read from the intent in onCreate; doInBackground reads this field, not its params.
	 */
	private String commodityId;
	/**
	 * End date string from the commodity, or "" when it has none; validityJudge compares it as
	 * text against the current time.
	 */
	private String validity = "";

	/**
	 * Built when the activity is constructed, so messages are handled on the main thread. It
	 * dismisses the progress dialog opened by showDialog first, then dispatches on msg.what: 1 is
	 * add to cart, 2 is coupon download, and anything else, including the default 0 sent by
	 * collect, is collect.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			cancelDialog();
			WebListResult<String> result = (WebListResult<String>) msg.obj;
			if (result.getCode() == WebServiceBase.StateEnum.OK) {
				String backString = result.getReturnNote();

				if (msg.what == 1) { // 加入购物车
					// The server's return note must be exactly "success" for the add to count as
					// done.
					if (backString.equals("success")) {
						AlertDialog dialog = new AlertDialog.Builder(
								CommodityDetailActivity.this).create();
						dialog.setTitle("添加成功！");
						dialog.setMessage("商品已成功加入购物车");
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// "继续购物" goes back to MainActivity with index 1, clearing the
								// activities above it; "去购物车" opens CartActivity.
								case AlertDialog.BUTTON_NEGATIVE:
									Intent it = new Intent(
											CommodityDetailActivity.this,
											MainActivity.class);
									it.putExtra("index", 1);
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
									dialog.cancel();
									break;

								case AlertDialog.BUTTON_POSITIVE:
									Intent it1 = new Intent(
											CommodityDetailActivity.this,
											CartActivity.class);
									startActivity(it1);
									dialog.cancel();
									break;

								default:
									break;
								}

							}
						};
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "继续购物",
								listener);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "去购物车",
								listener);

						dialog.show();
					} else {
						showToast("加入购物车失败");
					}

				} else if (msg.what == 2) { // 下载优惠券
					// A note of digits only is taken as the download code and passed with the
					// commodity to CommodityDown; any other note is shown to the user as the error
					// text.
					if (TextUtils.isDigitsOnly(result.getReturnNote())) {
						Intent intent = new Intent(CommodityDetailActivity.this,
								CommodityDown.class);
						intent.putExtra("code", result.getReturnNote());
						Bundle bundle = new Bundle();
						bundle.putSerializable("commodity", info);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						showToast(result.getReturnNote());
					}

				} else { // 收藏
					// Any note other than "success", including failure text, reports a failed
					// collect.
					String collectResult = "收藏失败";
					if (result.getReturnNote().equals("success")) {
						collectResult = "收藏成功";
					}
					showToast(collectResult);
				}
			} else {
				showToast("访问服务器失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		setHeader(getString(R.string.header_commodity));
		setBackClickListener();
		commodityId = getIntent().getStringExtra("commodityId");
		// Views must be found before loadData, because the task's onPostExecute writes into them.
		initWidget();

		loadData();
	}

	private void initWidget() {
		imageView = (ImageView) findViewById(R.id.commodity_img);
		showPrice = (TextView) findViewById(R.id.commodity_price);
		commodityPrice = (TextView) findViewById(R.id.commodity_price_old);
		date = (TextView) findViewById(R.id.commodity_group_time);
		groupBuyBtn = (Button) findViewById(R.id.commodity_groupBuyBtn);
		nameView = (TextView) findViewById(R.id.commodity_name);
		countStrView = (TextView) findViewById(R.id.commodity_count_str);
		countView = (TextView) findViewById(R.id.commodity_count);
		inventoryStrView = (LinearLayout) findViewById(R.id.commodity_inventory_str);
		inventoryView = (TextView) findViewById(R.id.commodity_inventory);
		textView = (TextView) findViewById(R.id.commodity_content);
		busiList = (ListView) findViewById(R.id.commodity_business);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Keeps the image at a 398:300 ratio of the screen width, using integer division; for
		// example a width of 1080 gives 1080 * 300 / 398 = 814 pixels.
		params.height = metrics.widthPixels * 300 / 398;
		setClickListener();
		TextView txtError = (TextView) findViewById(R.id.btnError);
		txtError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新加载时先重置加载状态
				UiUtils.resetLoadingDone(CommodityDetailActivity.this);
				loadData();
			}
		});
	}

	/**
	 * 读取网络数据
	 */
	@SuppressWarnings("unchecked")
	protected void loadData() {
		// Each call creates a new cached thread pool for the task.
		new CommodityTask().executeOnExecutor(Executors.newCachedThreadPool(),
				new String[] { commodityId });
	}

	/**
	 * 商品信息绑定页面
	 * 
	 * @param commodity
	 */
	@SuppressWarnings("deprecation")
	void bindData(Commodity commodity) {
		showPrice.setText(String.format(getString(R.string.price),
				commodity.getShowPrice()));
		commodityPrice.setText(String.format(getString(R.string.price),
				commodity.getCommodityPrice()));
		commodityPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		ImageLoadUtils.loadImage(this, commodity.getCommidityImg(), imageView, "img");
		validity = commodity.getEndDate();
		if (validity == null) {
			validity = "";
		}
		date.setText(String.format(getString(R.string.commodity_group_time),
				validity));

		// Coupon mode: the buy button and both prices are hidden, the group-buy button reads
		// "展示使用", and the count shows downloads instead of sales.
		if (info.getSmsSign() == 1) {
			// 优惠券不显示金额信息
			findViewById(R.id.commodity_buyBtn).setVisibility(View.GONE);
			showPrice.setVisibility(View.GONE);
			commodityPrice.setVisibility(View.GONE);
			groupBuyBtn.setText("展示使用");
			countStrView.setText(R.string.commodity_count_download);

			inventoryStrView.setVisibility(View.GONE);
			countView.setText(String.valueOf(info.getDownloadFree()));

			String nameStr = commodity.getCommodityName();
			// Matches one digit, an optional fraction and the character 折. For "全场8.5折优惠" it finds
			// "8.5折"; str becomes "8.5", and the name splits into "全场" and "折优惠".
			String regEx = "[0-9]([.]\\d*)?折";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(commodity.getCommodityName());

			if (m.find()) {

				String str = m.group();

				str = str.substring(0, str.length() - 1);

				// The name is cut around the match itself, before it and from its 折 on.
				String[] name1 = { nameStr.substring(0, m.start()), nameStr.substring(m.end() - 1) };
				String html = "<font color='red'><big>" + str + "</big></font>";
				if (name1.length > 1) {
					html = "<small>" + name1[0] + "</small>" + html
							+ "<small>" + name1[1] + "</small>";
				} else {
					html = "<small>" + name1[0] + "</small>" + html;
				}

				CharSequence charSequence = Html.fromHtml(html);

				nameView.setText(charSequence);
			} else {
				nameView.setText(nameStr);
			}
		} else {
			countStrView.setText(R.string.commodity_count_buy);
			countView.setText(info.getSales());

			inventoryStrView.setVisibility(View.VISIBLE);
			inventoryView.setText(String.valueOf(info.getCommodityInventory()));
			nameView.setText(commodity.getCommodityName());
		}

		// Runs in both modes, after the fields above are set.
		showCommdityDetails(info.getCommodityContent());

		// The outlet list is bound only when the commodity has companies; otherwise the list keeps
		// no adapter.
		if (commodity.getCompanies() != null) {
			bindBusi(commodity.getCompanies());
		}
	}

	/**
	 * 显示商品详情
	 */
	void showCommdityDetails(String details) {
		WebView webView = (WebView) this.findViewById(R.id.event_web);
		WebSettings set = webView.getSettings();
		// Turns off the cache for loads and hides the zoom controls; the wide viewport with
		// overview mode fits the page width to the view.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setAppCacheEnabled(true);
		// 宽度设置
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		// 优先加载
		set.setRenderPriority(WebSettings.RenderPriority.HIGH);
		set.setBuiltInZoomControls(false);
		set.setDisplayZoomControls(false);
		ToHtml.convert(getFilesDir() + "/comDetails.html", details);
		webView.loadUrl("file://" + getFilesDir() + "/comDetails.html");
	}

	/**
	 * 绑定网点
	 */
	void bindBusi(List<Company> companies) {
		BusiListAdapter adapter = new BusiListAdapter(this, companies);
		busiList.setAdapter(adapter);
		// Called after the adapter is set, so the helper can work from the list's rows.
		Utility.setListViewHeightBasedOnChildren(busiList);
	}

	private void setClickListener() {
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.commodity_groupBuyBtn).setOnClickListener(this);
		findViewById(R.id.commodity_buyBtn).setOnClickListener(this);
		findViewById(R.id.commodity_collectBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// The cart needs a logged-in user; without one the login prompt opens instead.
			if (settings.getUserInfo() == null) {
				loginDialog();
			} else {
				Intent it = new Intent(this, CartActivity.class);
				startActivity(it);
			}
			break;
		case R.id.btnShare:
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("image/*");

			it.putExtra(Intent.EXTRA_TEXT, getString(R.string.commodity_share)
					+ info.getCommodityName());
			it.putExtra(Intent.EXTRA_SUBJECT, "share");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(it, "请选择分享方式"));
			break;
		case R.id.commodity_collectBtn:
			if (settings.getUserInfo() == null) {
				loginDialog();
			} else {
				collect();
			}
			break;
		// Both buy controls go through the same login and expiry check.
		case R.id.commodity_buyBtn:// 团购标签
		case R.id.commodity_groupBuyBtn:// 团购btn，根据有效期的判断而展示
			validityJudge(); // 判断是否过期
			break;
		default:
			break;
		}

	}

	/**
	 * 判断商品展示时间，是否过期
	 */

	public void validityJudge() {
		if (settings.getUserInfo() == null) {
			loginDialog();
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			String nowDate = sdf.format(new Date());
			// The time is formatted as yyyy-MM-dd HH:mm:ss, so a plain string comparison orders it
			// correctly against a validity in the same zero-padded format. When validity is "",
			// any current time compares greater, so the expired dialog is shown.
			if (nowDate.compareTo(validity) > 0) {
				AlertDialog dialog = new AlertDialog.Builder(
						CommodityDetailActivity.this)
						.create();
				dialog.setTitle("提示");
				dialog.setMessage("商品未找到或已过期");
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				dialog.show();
			} else { // 商品在有效期内，展示，购买或下载优惠券
				// The mode is chosen the same way as in bindData: smsSign 1 downloads a coupon,
				// anything else adds to the cart.
				if (info.getSmsSign() == 1) { // smsSign 为 1 时下载优惠券，否则加入购物车
					couponLoad();
				} else {
					addToCart();
				}
			}

		}
	}

	/**
	 * 加入购物车
	 */

	public void addToCart() {

		// The mobile is read on the main thread; callers reach this only after checking that user
		// info is not null.
		mobile = settings.getUserInfo().getMobile();
		showDialog(this);
		new Thread() {
			public void run() {
				WebService<String> webService = new WebService<String>();
				WebListResult<String> result = webService.joinShopCart(mobile,
						info.getCommodityID());
				Message msg = new Message();
				// what 1 sends the reply to the cart branch of handler.
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 下载优惠券
	 */
	private void couponLoad() {
		mobile = settings.getUserInfo().getMobile();
		showDialog(this);
		new Thread() {
			public void run() {
				WebService<String> webService = new WebService<String>();
				WebListResult<String> result = webService.getDownloadcode(
						mobile, info.getCommodityID());
				Message msg = new Message();
				msg.obj = result;
				// what 2 sends the reply to the coupon-code branch of handler.
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 收藏
	 */
	private void collect() {
		mobile = settings.getUserInfo().getMobile();
		showDialog(this);
		new Thread() {
			public void run() {
				WebService<String> webService = new WebService<String>();
				WebListResult<String> result = webService.joinCollect(mobile,
						info.getCommodityID());
				Message msg = new Message();
				msg.obj = result;
				// what stays at its default of 0, so handler treats the reply as a collect result.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 网点列表
	 * 
	 */
	public class BusiListAdapter extends BaseAdapter {

		private List<Company> list;
		private LayoutInflater inflater;

		public BusiListAdapter(Context context, List<Company> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {

			// A null list shows as an empty list rather than throwing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its views only when there is no recycled view to reuse; a
			// recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_business, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.business_name);
				holder.telView = (TextView) convertView
						.findViewById(R.id.business_phone_text);
				holder.addrView = (TextView) convertView
						.findViewById(R.id.business_address_text);
				holder.busView = (TextView) convertView
						.findViewById(R.id.business_bus);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Company company = list.get(position);
			holder.nameView.setText(company.getCompanyName());
			holder.telView
					.setText("电话:" + company.getCompanyLink().replaceAll("t", ""));
			holder.addrView
					.setText("地址:" + company.getCompanyAddress().replaceAll(";", "\n"));
			String str = company.getBusRoute();
			if(TextUtils.isEmpty(str)){
				str = "暂无";
			}
			holder.busView.setText("公交:"+str);
			final String temp=company.getCompanyLink();
			// Splits on an ASCII or a full-width semicolon; only the first number is dialed.
			final String[] tels=temp.split(";|；");
				 MyClickClickListener listener = new MyClickClickListener(tels[0],
						company.getMapXy(),company.getCompanyName());
			
				 // A new listener is set on every bind, so a recycled row always acts on its
				 // current company.
				 convertView.findViewById(R.id.business_phone)
				 .setOnClickListener(listener);
				 convertView.findViewById(R.id.business_address)
				 .setOnClickListener(listener);
		
			return convertView;
		}

		class MyClickClickListener implements View.OnClickListener {
			String tel = "", mapXY = "",name="";

			public MyClickClickListener(String tel, String mapXY,String name) {
				this.tel = tel;
				this.mapXY = mapXY;
				this.name = name;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (v.getId() == R.id.business_phone) {
					// Keeps only digits, so "(010) 555-01" dials "01055501"; a link with no digits
					// gives the toast instead.
					String phone=tel.replaceAll("\\D", "");
					if (phone.equals("")) {
						showToast("暂无电话信息");
					} else {
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri
								.parse("tel:" + phone));
						startActivity(intent);
					}
				} else if (v.getId() == R.id.business_address) {
					if (TextUtils.isEmpty(mapXY)
							|| !(mapXY.contains(","))) {
						showToast("暂无位置信息");
					} else {
						// xy[0] is used as longitude and xy[1] as latitude, so the Baidu marker
						// URI receives them in the order latitude, longitude.
						String[] xy = mapXY.split(",");
						try {
							// The Baidu Map intent URI is parsed and started; if that throws, for
							// example when no app can handle it, the catch opens the in-app
							// MapActivity with the same point.
							intent = Intent
									.getIntent("intent://map/marker?location="
											+ Uri.encode(xy[1])
											+ ","
											+ Uri.encode(xy[0])
											+ "&title="
													    +Uri.encode(name)
											+ "&zoom=18&referer=miritor|com.miritor.ego#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent);
						} catch (Exception e) {
							// 无法打开百度地图时使用内置地图
							Intent intent1 = new Intent(
									CommodityDetailActivity.this,
									MapActivity.class);
							intent1.putExtra("longitude",
									Double.valueOf(xy[0]));
							intent1.putExtra("latitude",
									Double.valueOf(xy[1]));
							intent1.putExtra("name", name);
							startActivity(intent1);
						}
					}
				}
			}
		}
		class ViewHolder {
			TextView nameView, telView, addrView,busView;
			
		}
	}

	/**
	 * 加载商品信息
	 * 
	 */
	public class CommodityTask extends AsyncTask<String, Void, Commodity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Commodity doInBackground(String... params) {
			WebService<Commodity> webService = new WebService<Commodity>();
			WebListResult<Commodity> result = webService
					.getCommodityInfo(commodityId);
			// Any non-OK state becomes null, which onPostExecute shows as the error panel.
			if (result.getCode() == WebServiceBase.StateEnum.OK) {
				return result.getObject();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Commodity result) {
			// The loading panel is hidden in both cases; the error panel holds the btnError retry
			// set up in initWidget.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			if (result == null || result.equals("failed")) {
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			} else {
				// info must be assigned before bindData, which reads info as well as its argument.
				info = result;
				bindData(result);
				findViewById(R.id.content).setVisibility(View.VISIBLE);
				findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Offers login or continuing to browse; it is shown by every action that needs a user.
	 */
	public void loginDialog() {
		AlertDialog dialog = new AlertDialog.Builder(CommodityDetailActivity.this)
				.create();
		dialog.setTitle("提示");
		dialog.setMessage("您还未登录，是否立即登录");
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// The positive case has no break on purpose, so after starting LoginActivity it
				// falls through and cancels the dialog as well.
				case AlertDialog.BUTTON_POSITIVE:
					Intent intent = new Intent(CommodityDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
					// 打开登录页后同样关闭对话框
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.cancel();
					break;

				default:
					break;
				}
			}
		};
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "继续逛店", listener);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "立即登录", listener);
		dialog.show();
	}
}
