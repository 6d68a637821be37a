/*
 * Binds a list of Commodity objects to rows built from item_goods_list. getView inflates a row
 * only when no recycled view is given. It then stores the row's four child views in a ViewHolder
 * kept as the view's tag, so findViewById runs once per new row. Each bind reloads the picture and
 * resets every text, so a reused row never keeps an earlier item's values.
 */
package com.miritor.aijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.util.ImageLoadUtils;

import java.util.List;

/**
 * Goods of an order: picture, name, price and count per row.
 */
public class GoodsListAdapter extends BaseAdapter {

	private Context context;
	private List<Commodity> list;
	private LayoutInflater inflater;

	public GoodsListAdapter(Context context, List<Commodity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows and never reaches list.get.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_goods_list, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Commodity commodity = list.get(position);
		ImageLoadUtils.loadImage(context, commodity.getCommidityImg(), holder.image, "img");
		holder.text.setText(commodity.getCommodityName());
		holder.total.setText(String.format(context.getString(R.string.price), commodity.getShowPrice()));
		// Count is shown with an x prefix; a buy count of 3 reads x3.
		holder.count.setText("x" + commodity.getBuyCount());
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView text;
		TextView total;
		TextView count;
	}
}
