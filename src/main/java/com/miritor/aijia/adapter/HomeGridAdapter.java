/*
 * Adapts RecommendCommodity items into grid cells of item_home_grid, each showing an image, a name
 * prefixed by the area group in brackets, a price and a unit. Items whose smsSign is not 1 show a
 * whole-number price in 元 beside the struck-through original price. Items with smsSign 1 show a
 * discount taken from the name followed by 折, with no original price. The image height is derived
 * once in the constructor from the stored screen settings, the load state goes to the
 * CustomerAdapter base, and cells are recycled through a ViewHolder in the view tag.
 */
package com.miritor.aijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.aijia.app.MyApplication;
import com.miritor.wirelesscity.base.CustomerAdapter;
import com.miritor.wirelesscity.entity.RecommendCommodity;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * <p>
 * Title:HomeGridAdapter
 * </p>
 * <p>
 * Description: 首页gridview底部商品显示列表适配器
 * </p>
 * 
 */
public class HomeGridAdapter extends CustomerAdapter {
	private LayoutInflater inflater;
	private List<RecommendCommodity> list;
	private Context context;
	private int imgHeight=0;
	public HomeGridAdapter(Context context, WebServiceBase.StateEnum state) {
		// Leaves the list null, which getCount and getItem treat as empty.
		this(context, state, null);
	}

	public HomeGridAdapter(Context context, WebServiceBase.StateEnum state, List<RecommendCommodity> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.setState(state);
		MyApplication.Settings settings = ((MyApplication)((Activity)context).getApplication()).settings;
		// Uses the same arithmetic as the download list. For example, width 720 and density 2 give
		// (720 - 108) / 3 = 204, then / 1.2181818... ≈ 167.46, so 167 pixels. The context must be
		// an Activity whose application is MyApplication.
		imgHeight=(int)((settings.getXwidth() - 54.0F * settings.getDensity())/3.0F/1.2181818181818183);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeGridAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new HomeGridAdapter.ViewHolder();
			convertView = inflater.inflate(R.layout.item_home_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_home_logo);
			holder.iv.getLayoutParams().height=imgHeight;
			holder.nameTV = (TextView) convertView.findViewById(R.id.tv_home_name);
			holder.priceTV = (TextView) convertView.findViewById(R.id.tv_home_price);
			holder.unitView = (TextView) convertView.findViewById(R.id.tv_home_price_uint);
			holder.originalView = (TextView) convertView.findViewById(R.id.tv_home_price_original);
			convertView.setTag(holder);
		} else {
			holder = (HomeGridAdapter.ViewHolder) convertView.getTag();
		}

		final RecommendCommodity commodity = list.get(position);
		String name = "";
		String str = null;
		name = "[" + commodity.getAreaGroup() + "]";
		// Reset to visible on every bind, because a recycled cell may have been hidden by the
		// discount branch below.
		holder.unitView.setVisibility(View.VISIBLE);
		if(commodity.getSmsSign()!=1){
			name += commodity.getCommodityName();
			str = commodity.getShowPrice();
			// showPrice must end in a one-character suffix, e.g. "12.50元" becomes "12.50" and
			// then "12"; a whole price such as "12元" keeps "12".
			str = str.substring(0, str.length() - 1);
			if (str.indexOf(".") >= 0)
				str = str.substring(0, str.indexOf("."));
			holder.unitView.setText("元");

			// 原价格
			holder.originalView.setVisibility(View.VISIBLE);
			String original=commodity.getCommodityPrice()+"元";
			holder.originalView.setText(original);
			TextPaint paint = holder.originalView.getPaint();
			// setFlags replaces all of the paint's flags with the strike-through flag alone.
			paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			name+=commodity.getCommodityContent();
			holder.originalView.setVisibility(View.GONE);
			// Matches one digit, an optional dot with more digits, then 折. A name containing
			// "8.5折" gives "8.5" once the last character is cut. With no match the whole name
			// becomes the price and the unit is made invisible, though it still keeps its space.
			String regEx = "[0-9]([.]\\d*)?折";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(commodity.getCommodityName());
			if (m.find()) {
				str = m.group();
				str = str.substring(0, str.length() - 1);
			} else {
				str = commodity.getCommodityName();
				holder.unitView.setVisibility(View.INVISIBLE);
			}
			holder.unitView.setText("折");
		}
		holder.nameTV.setText(name);
		holder.priceTV.setText(str);
		ImageView imgIcon = holder.iv;
		ImageLoadUtils.loadImage(context, commodity.getCommidityImg(), imgIcon,"img");
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView nameTV;
		public TextView priceTV;
		public TextView unitView;
		public TextView originalView;
	}

}
