/*
 * Lists Commodity entries in item_number_list rows, each showing the given type label and the name
 * with its tail highlighted in orange through HTML. Each row also shows a rules text that is
 * URL-decoded and then rendered as HTML. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.miritor.aijia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.wirelesscity.entity.Commodity;

import java.net.URLDecoder;
import java.util.List;

public class LiangHaoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Commodity> list;
	private String type;

	public LiangHaoAdapter(Context context, List<Commodity> list, String type) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.type = type;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_number_list, null);
			holder.nodeView = (TextView) convertView.findViewById(R.id.node);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.tipView = (TextView) convertView.findViewById(R.id.tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Commodity commodity = list.get(position);
		// Splits on an ASCII or full-width semicolon. With two or more parts, only the first two
		// are shown, on two lines, each plain for eight characters and orange after that. A single
		// part stays plain for seven characters, so "ABCDEFGHIJ" shows "ABCDEFG" and then "HIJ" in
		// orange. Each shown part must be at least that long or substring throws.
		String []names = commodity.getCommodityName().split(";|；");
		String name;
		if(names.length>1){
			name = names[0].substring(0, 8)+"<font color='#fb9504'>" + names[0].substring(8) + "</font>";
			name = name +"<br>";
			name = name +names[1].substring(0, 8)+"<font color='#fb9504'>"+names[1].substring(8)+"</font>";
		}else{
			name = names[0].substring(0, 7)+"<font color='#fb9504'>" + names[0].substring(7) + "</font>";
		}
		holder.nameView.setText(Html.fromHtml(name));
		String s = commodity.getCommodityGuize();
		// The one-argument decode uses the platform default charset.
		s = URLDecoder.decode(s);
		CharSequence html = Html.fromHtml(s);
		holder.tipView.setText(html);
		holder.nodeView.setText(type);
		return convertView;
	}

	class ViewHolder {
		TextView nodeView;
		TextView nameView;
		TextView tipView;
	}
}
