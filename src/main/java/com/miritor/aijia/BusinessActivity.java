/*
 * Shows one merchant, identified by the intent extras, after fetching its data off the main
 * thread. onCreate reads the extras, starts BusinessTask and then looks up the views. The task's
 * result reaches bindData on the main thread. If the merchant has commodities, bindData lists them
 * through CommoListAdapter. Otherwise it fills the detail panel with the image, name, decoded HTML
 * introduction, phone, address and bus line. The fetched BusinessInfo is kept in company for the
 * click handler, and the error button reruns the same request.
 */
package com.miritor.aijia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.BusinessInfo;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.UiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessActivity extends BaseActivity implements View.OnClickListener {

	ImageView companyImg;
	TextView nameText;
	TextView introduceText;
	TextView phoneText;
	TextView addressText;
	TextView businessBus;
	
	ListView listView;

	/**
	 * Set only when a fetch succeeds; it stays null while loading or after a failed request, which
	 * onClick checks.
	 */
	private BusinessInfo company;

	/**
	 * cid is the id sent to the web request; area is only shown as a bracketed prefix before the
	 * company name in the detail panel.
	 */
	private String cid, area;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		setBackClickListener();
		
		setHeader(getString(R.string.header_business));
		
		cid = getIntent().getStringExtra("companyID");
		name = getIntent().getStringExtra("companyName");
		area = getIntent().getStringExtra("area");
		// Falls back to the default header text when no company name was passed, so the header is
		// never set from a null or blank extra.
		if (TextUtils.isEmpty(name)) {
			name = getString(R.string.header_business);
		}
		setHeader(name);
		// Starting the task before initWidget still works because onPostExecute is queued on the
		// main thread and cannot run until onCreate returns, by which time the view fields are
		// set.
		loadData();
		initWidget();
	}

	/**
	 * 初始化widget
	 */
	void initWidget() {
		companyImg = (ImageView) findViewById(R.id.company_img);
		nameText = (TextView) findViewById(R.id.business_name);
		introduceText = (TextView) findViewById(R.id.business_introduce);
		phoneText = (TextView) findViewById(R.id.business_phone_text);
		addressText = (TextView) findViewById(R.id.business_address_text);
		businessBus=(TextView) findViewById(R.id.business_bus);
		listView = (ListView) findViewById(R.id.listView);

		// Only the phone row and the error button are given this listener.
		findViewById(R.id.business_phone).setOnClickListener(this);
		findViewById(R.id.btnError).setOnClickListener(this);
	}

	/**
	 * 绑定商家活动列表
	 * 
	 * @param company
	 */
	void bindData(BusinessInfo company) {
		List<Commodity> commoList = company.getCommodities();
		// A non-empty commodity list replaces the detail panel; the list and the content panel are
		// always shown one at a time.
		if (commoList != null && commoList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.content).setVisibility(View.GONE);
			CommoListAdapter adapter = new CommoListAdapter(this, company.getCommodities());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(BusinessActivity.this, CommodityDetailActivity.class);
					// The adapter's getItem returns the Commodity itself, so this cast holds; the
					// detail screen receives only its id.
					intent.putExtra("commodityId", ((Commodity)parent.getItemAtPosition(position)).getCommodityID());
					startActivity(intent);
				}
			});
		} else {
			ImageLoadUtils.loadImage(this, company.getCompanyImage(), companyImg, "img");
			nameText.setText("[" + area + "]" + company.getCompanyName());
			try {
				// The introduction arrives as URL-encoded HTML, so it is decoded as UTF-8 and then
				// rendered as styled text; on an encoding error the introduction is left unset and
				// the other fields are still filled.
				CharSequence s = Html.fromHtml(URLDecoder.decode(
						company.getCompanyIntroduce(), "utf-8"));
				introduceText.setText(s);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			phoneText.setText(company.getTelephone());
			addressText.setText(company.getAddress());
			businessBus.setText(company.getBusLine());
			findViewById(R.id.content).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载AsynTask
	 */
	void loadData() {
		// doInBackground reads only ids[0], so exactly this one cid is passed.
		new BusinessTask().execute(cid);
	}

	/**
	 * 异步加载商家活动接口信息
	 */
	class BusinessTask extends AsyncTask<String, Void, BusinessInfo> {
		@Override
		protected BusinessInfo doInBackground(String... ids) {
			WebService service = new WebService();
			WebListResult<BusinessInfo> result = service
					.getCompanyCommodityList(ids[0]);
			// Any code other than OK collapses to null, which onPostExecute treats as a failure.
			if (result.getCode() == WebServiceBase.StateEnum.OK) {
				return result.getObject();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(BusinessInfo data) {
			// Only a non-null result is stored and bound; a failure shows the error panel instead.
			if (data != null) {
				company = data;
				bindData(company);
			} else {
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			}
			// The loading panel is hidden on both outcomes.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			super.onPostExecute(data);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.business_phone:
			// Keeps only digits for the dial URI, e.g. "0571-8888 123" becomes "05718888123"; the
			// dialer is opened with the number, no call is placed.
			String phone = phoneText.getText().toString().trim()
					.replaceAll("\\D", "");
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.business_address:
			if (company == null) {
				Toast.makeText(this, "暂无位置信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnError:
			// Retries the same request after UiUtils.resetLoadingDone.
			UiUtils.resetLoadingDone(this);
			loadData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter over the merchant's commodities; items are Commodity objects and each item id is its
	 * position.
	 */
	class CommoListAdapter extends BaseAdapter {
		
		private Context context;
		
		private LayoutInflater inflater;

		private List<Commodity> list;
		
		public CommoListAdapter(Context context, List<Commodity> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list yields an empty list view rather than an exception.
			return list == null ? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and builds a new holder, so convertView is never
			// reused and the tag set below is not read back here.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_collect_list, null);
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.details_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_details_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.item_details_price);
			holder.kindImg = (ImageView)convertView.findViewById(R.id.kind);
			holder.commoDate = (TextView) convertView.findViewById(R.id.brand_commo_date);
			holder.commoKind = (TextView) convertView.findViewById(R.id.brand_commo_unit);
			convertView.setTag(holder);
			
			Commodity info = list.get(position);
			ImageView imgIcon = holder.imageView;// item view中代表图片的ImageView对象;
			ImageLoadUtils.loadImage(context, info.getCommidityImg(), imgIcon, "img");
			
			String price;
			// Sign 1 marks a coupon: its rules text, URL-decoded HTML, becomes the title, and the
			// price slot shows a discount figure taken from the name.
			if (info.getSmsSign() == 1) { 	//优惠券
				String content = URLDecoder.decode(info.getCommodityGuize());
				CharSequence s = Html.fromHtml(content);
				holder.nameView.setText(s);
				// Matches one digit, an optional decimal part and the 折 suffix; for a name
				// "8.5折优惠" the match is "8.5折", and dropping the last character leaves "8.5".
				String regEx = "[0-9]([.]\\d*)?折"; 
				Pattern p = Pattern.compile(regEx); 
				Matcher m = p.matcher(info.getCommodityName()); 
				if(m.find()) {
					price = m.group();
					price = price.substring(0, price.length()-1);
				} else {
					// With no discount figure in the name, the whole name fills the price slot and
					// the unit label is hidden.
					price = info.getCommodityName();
					holder.commoKind.setVisibility(View.INVISIBLE);
				}
				holder.kindImg.setImageResource(R.drawable.type_coupon);
				holder.commoKind.setText("折");
			} else {
				// Drops the last character of the display price, e.g. "99元" gives "99", while the
				// 元 unit is shown in its own label.
				price = info.getShowPrice().substring(0, info.getShowPrice().length()-1);
				holder.commoKind.setText("元");
				holder.kindImg.setImageResource(R.drawable.type_groupon);
				holder.nameView.setText(info.getCommodityName());
			}
			holder.priceView.setText(price);
			holder.commoDate.setText(info.getEndDate());
			return convertView;
		}
		public class ViewHolder {
			ImageView kindImg;
			TextView commoKind;
			ImageView imageView;// 代表图片的ImageView;
			TextView nameView;// 代表名称的TextView;
			TextView priceView;// 列表中代表价格的TextView;
			TextView commoDate;
		}
	}
}
