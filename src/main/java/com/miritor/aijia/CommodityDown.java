/*
 * Shows one downloaded coupon. The activity reads a coupon code and a Commodity from the launching
 * intent, fills the name, rules, image and code views, and lists the commodity's companies through
 * the inner adapter. init must run after setContentView because it looks up every view by id.
 * bindBusi then sizes the list to its rows and scrolls the enclosing ScrollView back to the top.
 * Tapping the complaint text opens the dialer with the digits of a string resource.
 */
package com.miritor.aijia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.entity.Company;
import com.miritor.wirelesscity.util.DensityUtil;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.Utility;

import java.util.List;

public class CommodityDown extends BaseActivity {

	ImageView imageAddress;
	TextView discountTextView;
	TextView discountinfo;
	TextView downloadcode;
	TextView complainText;
	ListView busiList;
	Commodity commodity;
	String mobile;
	/**
	 * Starts as an empty string, but the intent extra replaces it in onCreate, and that extra is
	 * null when the key is absent.
	 */
	String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_use);
		setHeader(getString(R.string.download));
		setBackClickListener();
		code = getIntent().getStringExtra("code");
		// getExtras() returns null when the intent carries no extras, so this line needs a
		// "commodity" extra that is a Commodity.
		commodity = (Commodity) getIntent().getExtras().get("commodity");
		init();
	}

	private void init() {
		imageAddress = (ImageView) findViewById(R.id.imageAddress);
		discountTextView = (TextView) findViewById(R.id.discount);
		discountinfo = (TextView) findViewById(R.id.discountInfo);
		downloadcode = (TextView) findViewById(R.id.download_code);
		complainText = (TextView) findViewById(R.id.complain);
		busiList = (ListView) findViewById(R.id.commodity_business);

		// There is no null check on the user info here, so a user must already be stored in
		// settings.
		mobile = settings.getUserInfo().getMobile();

		ViewGroup.LayoutParams params = imageAddress.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The width is the screen width less 16 density units: 1080 px at density 3 gives 1032.
		// The height below takes 16dp off again before scaling. With dip2px giving 48,
		// (1032-48)*320/470 = 669 after integer division.
		params.width = (int) (dm.widthPixels - settings.getDensity() * 16);

		// 图片按 470:320 的比例缩放
		params.height = (params.width - DensityUtil.dip2px(this, 16)) * 320
				/ 470;

		discountTextView.setText(commodity.getCommodityName());
		// Carriage returns, newlines and tabs are removed, so the rules text shows as one unbroken
		// run.
		discountinfo.setText(commodity.getCommodityGuize().replaceAll("\r|\n|\t",
				""));
		ImageLoadUtils.loadImage(this, commodity.getCommidityImg(),
				imageAddress, "img");
		downloadcode.setText(code);
		bindBusi(commodity.getCompanies());

		// The inline font tags only take effect because fromHtml turns this markup into styled
		// spans below.
		String complain = "<font color='red'>*</font>商户不履行此优惠可进行投诉：4000000000<br>(<font color='red'>经核实奖励5元</font>)";

		Spanned spanned = android.text.Html.fromHtml(complain);
		complainText.setText(spanned);

		complainText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// \D strips every non-digit, so a resource such as "(010) 1234-5678" becomes
				// 01012345678 for the tel: URI.
				String telnum = getString(R.string.more_service).replaceAll(
						"\\D", "");
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + telnum));
				startActivity(intent);
			}
		});
	}

	void bindBusi(List<Company> busis) {
		BusiListAdapter adapter = new BusiListAdapter(this, busis);
		busiList.setAdapter(adapter);

		// A ListView inside a ScrollView does not scroll on its own, so its height is set from all
		// its children. This needs the adapter to be set first.
		Utility.setListViewHeightBasedOnChildren(busiList);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.content);
		// post defers the scroll until after layout. Without it, fullScroll would run before the
		// resized list is laid out.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_UP);
			}
		});

	}

	/**
	 * Binds each Company to an item_business row. A null list counts as empty in getCount and
	 * getItem.
	 */
	public class BusiListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<Company> list;

		public BusiListAdapter(Context context,
				List<com.miritor.wirelesscity.entity.Company> list) {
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
		public View getView(int postion, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and keep their views in a ViewHolder tag. Recycled rows
			// reuse those lookups.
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
			} else holder = (ViewHolder) convertView.getTag();

			Company bis = list.get(postion);

			holder.nameView.setText(bis.getCompanyName());
			holder.telView.setText("电话:"
					+ bis.getCompanyLink().replaceAll("t", ""));
			holder.addrView
					.setText("地址:" + bis.getCompanyAddress().replaceAll(";", "\n"));
			String bus = bis.getBusRoute();
			// A null or empty bus route shows the placeholder text instead.
			if (TextUtils.isEmpty(bus)) {
				bus = "暂无";
			}
			holder.busView.setText("公交:" + bus);
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView telView;
			TextView addrView;
			TextView busView;
		}
	}

}
