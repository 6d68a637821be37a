/*
 * Binds a list of Commodity items to rows of the item_download layout, showing each one's image,
 * name, end date and verification code. The constructor derives one image height from the screen
 * width and density stored in MyApplication's settings. getView applies that height to each newly
 * inflated row and reuses rows through a ViewHolder kept in the view tag.
 */
package com.miritor.aijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.aijia.app.MyApplication;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.util.ImageLoadUtils;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	private Context context;
	private List<Commodity> list;
	private LayoutInflater inflater;
	private int imgHeight=0;
	public DownloadAdapter(Context context, List<Commodity> list) {
		super();
		this.context = context;
		this.list = list;
		inflater=LayoutInflater.from(context);
		MyApplication.Settings settings = ((MyApplication)((Activity)context).getApplication()).settings;
		// Takes the stored screen width minus 54 times density, splits it in three, then divides
		// by the constant and truncates. For example, width 1080 and density 3 give (1080 - 162) /
		// 3 = 306, then / 1.2181818... ≈ 251.19, so 251. The casts need context to be an Activity
		// whose application is MyApplication.
		imgHeight=(int)((settings.getXwidth() - 54.0F * settings.getDensity())/3.0F/1.2181818181818183);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_download, null);
			holder.couponImg=(ImageView)convertView.findViewById(R.id.coupon_img);
			holder.couponName=(TextView)convertView.findViewById(R.id.coupon_name);
			holder.couponValidity=(TextView)convertView.findViewById(R.id.coupon_validity);
			holder.couponCode=(TextView)convertView.findViewById(R.id.coupon_code);
			// The height is set only when a row is first inflated, and recycled rows keep it from
			// then on.
			holder.couponImg.getLayoutParams().height=imgHeight;
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Commodity commodity = list.get(position);
		holder.couponCode.setText("验证码:"+commodity.getVationCode());
		holder.couponName.setText(commodity.getCommodityName());
		holder.couponValidity.setText("有效期:"+commodity.getEndDate());
		ImageView goodsImg = holder.couponImg;
		ImageLoadUtils.loadImage(context, commodity.getCommidityImg(), goodsImg,"img");
		return convertView;
	}

	class ViewHolder{
		TextView couponCode,couponName, couponValidity;
		ImageView couponImg;
	}
}
