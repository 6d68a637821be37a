/*
 * Renders rows of ListUiData held by CustomerLoadAdapter. Type 0 rows show a commodity, and the
 * other types are loading, error and all-loaded footers. Tapping retry on the error row turns it
 * back into a loading row and calls loadData on the context, so that context must implement ILoad.
 * Each call inflates a new view and never reuses convertView.
 */
package com.miritor.aijia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.wirelesscity.base.CustomerLoadAdapter;
import com.miritor.wirelesscity.base.ILoad;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.ListUiData;

import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectListAdapter extends CustomerLoadAdapter{
	
	private LayoutInflater  inflater;
	private Context context;
	
	public CollectListAdapter(Context context,
			WebServiceBase.StateEnum state) {
		this(context, state, null, false);
	}
	
	public CollectListAdapter(Context context,
			WebServiceBase.StateEnum state, List<ListUiData> list, boolean isEnd) {
		super(state, list, isEnd);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		// listData belongs to the base class and is filled through its constructor.
		final ListUiData data = listData.get(position);
		View view;
		// 类型：0 普通项，1 加载中，2 加载出错，其他 已加载全部
		if (data.getType() == 0) {
			// A new holder and view are made every time, and the tag is set but never read back
			// here.
			holder=new ViewHolder();
			view=inflater.inflate(R.layout.item_collect_list, null);
			holder.imageView = (ImageView) view.findViewById(R.id.details_img);
			holder.nameView = (TextView) view.findViewById(R.id.item_details_name);
			holder.priceView = (TextView)view.findViewById(R.id.item_details_price);
			holder.kindImg = (ImageView)view.findViewById(R.id.kind);
			holder.commoKind = (TextView)view.findViewById(R.id.brand_commo_unit);
			view.setTag(holder);
		}else if(data.getType() == 1){
			view=inflater.inflate(R.layout.item_loadding, null);
		}else if (data.getType() == 2) {
			view = inflater.inflate(R.layout.item_loadding_error, null);
			TextView txtError = (TextView) view.findViewById(R.id.btnError);
			txtError.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row type is switched to loading before notifying, so the spinner row
					// shows while loadData runs.
					data.setType(1);
					notifyDataSetChanged();
					((ILoad) context).loadData();
				}
			});
		} else {// 已加载全部
			view = inflater.inflate(R.layout.item_loadding_done, null);
			TextView txtActName = (TextView) view.findViewById(R.id.txtLoadOk);
			txtActName.setText("数据加载完成");
		}
		
		// holder is non-null only on this path, because only type 0 builds one.
		if(data.getType()==0){
			Commodity info=(Commodity)data.getObject();
			
			ImageView imgIcon = holder.imageView;
			ImageLoadUtils.loadImage(context, info.getCommidityImg(), imgIcon, "img");
			String str;
			// When smsSign is 1, the row is a coupon: the name area shows the decoded HTML rule,
			// and the price area shows the discount figure. Any other value is treated as a group
			// deal priced in yuan.
			if(info.getSmsSign() == 1){
				// The single-argument decode uses the platform default charset.
				String s= URLDecoder.decode(info.getCommodityGuize()) ;
				CharSequence sequence=Html.fromHtml(s);
				holder.nameView.setText(sequence);
				// Matches a digit, an optional decimal part, then 折. For example, "8.5折" in the
				// name yields "8.5" once the last character is cut off.
				String regEx="[0-9]([.]\\d*)?折";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(info.getCommodityName());
				if(m.find()){
					str= m.group();
					str=str.substring(0,str.length()-1);
				}else{
					// Without a discount match, the whole name goes in the price slot and the unit
					// label is hidden.
					str=info.getCommodityName();
					holder.commoKind.setVisibility(View.INVISIBLE);
				}
				holder.kindImg.setImageResource(R.drawable.type_coupon);
				holder.commoKind.setText("折");
			}else{
				// Drops the last character of the shown price. An empty price string would make
				// substring throw.
				str = info.getShowPrice().substring(0,info.getShowPrice().length()-1);
				holder.commoKind.setText("元");
				holder.kindImg.setImageResource(R.drawable.type_groupon);
				holder.nameView.setText(info.getCommodityName());
			}
			holder.priceView.setText(str);
		}
		return view;
	}
	
	public class ViewHolder{
		ImageView imageView;
		TextView nameView;
		TextView priceView;
		TextView commoKind;
		ImageView kindImg;
	}
	
}
