/*
 * Fetches one brand by the ID passed in the launching intent and shows its image, name, decoded
 * HTML introduction and list of commodities. onCreate binds the views and then starts BrandTask.
 * The task does the web call off the main thread and hands the result to bindData, or shows the
 * error panel. The intent flag isLiangHao is read once and decides both the list adapter and which
 * detail screen an item tap opens. The error button clears the loading state and reruns the same
 * fetch.
 */
package com.miritor.aijia;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritor.aijia.adapter.LiangHaoAdapter;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Brand;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.UiUtils;
import com.miritor.wirelesscity.util.Utility;

import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrandDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	private String brandID;
	ImageView brandImg;
	TextView brandName;
	TextView brandIntroduce;
	TextView couponNum;
	TextView kindView;
	ListView commoListView;
	boolean isLiangHao=false;
	/**
	 * node and nodes are paired by index: a brand name containing nodes[i] selects node[i] as the
	 * LiangHaoAdapter type.
	 */
	String[] node={"靓","爱","吉","对","顺"};
	String[] nodes={"靓号","爱情","吉祥","情侣","事业"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_details);
		setHeader(getString(R.string.header_business));
		setBackClickListener();
		brandID = getIntent().getStringExtra("brandID");
		isLiangHao=getIntent().getBooleanExtra("isLiangHao", false);
		init();
		loadData();
	}
	
	private void init() {
		TextView txtError = (TextView) findViewById(R.id.btnError);
		txtError.setOnClickListener(this);	
		brandImg = (ImageView) findViewById(R.id.brand_img);
		brandName=(TextView) findViewById(R.id.band_name);
		brandIntroduce=(TextView) findViewById(R.id.brand_introduce);
		couponNum=(TextView) findViewById(R.id.brand_coupon_num);
		kindView=(TextView) findViewById(R.id.brand_category);
		commoListView=(ListView) findViewById(R.id.brand_list);
		kindView.setText(getIntent().getStringExtra("nodeName"));
		commoListView.setOnItemClickListener(this);
		// Keeps the brand image at a 188:170 width-to-height ratio after removing an 18dp margin;
		// e.g. xwidth 1080 and density 3 give (1080-54)*170/188 = 927 pixels.
		brandImg.getLayoutParams().height=(int) ((settings.getXwidth()-18*settings.getDensity())*170/188);
	}

	void loadData(){
		new BrandTask().execute(brandID);
	}
	
	void bindData(Brand brand){
		ImageLoadUtils.loadImage(this, brand.getBrandImg(), brandImg,"img");
		brandName.setText(brand.getBrandName());
		// The introduction arrives URL-encoded HTML, so it is decoded and then rendered with
		// Html.fromHtml for the TextView.
		String intro=URLDecoder.decode(brand.getBrandIntroduce());
		CharSequence formatIntro=Html.fromHtml(intro);
		brandIntroduce.setText(formatIntro);
		String num="";
		// The list view is only given an adapter and made visible when there is at least one
		// commodity; otherwise the count label shows the no-offer text and the list keeps its
		// layout visibility.
		if(brand.getCommodities()!=null&&! brand.getCommodities().isEmpty()){
			num="("+brand.getCommodities().size()+"条)";	
			if(isLiangHao){
				String type="";
				// The loop does not break, so if the name contains several keys the last matching
				// index wins.
				for(int i=0;i<nodes.length;i++){
					if(brand.getBrandName().contains(nodes[i]))
						type=node[i];
				}
				if(type.equals(""))
					type="靓";
				LiangHaoAdapter adapter=new LiangHaoAdapter(this, brand.getCommodities(), type);
				commoListView.setAdapter(adapter);
			}else{
				BrandCommoAdapter adapter=new BrandCommoAdapter(this, brand.getCommodities());
				commoListView.setAdapter(adapter);
			}
			commoListView.setVisibility(View.VISIBLE);
			// Resizes the list to the full height of its rows, since its height would otherwise
			// not follow the number of items.
			Utility.setListViewHeightBasedOnChildren(commoListView);
		}else{
			num="(暂无优惠)";
		}
		couponNum.setText(num);
		findViewById(R.id.brand_content).setVisibility(View.VISIBLE);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from whichever adapter is set, so this works for both LiangHaoAdapter
		// and BrandCommoAdapter.
		Commodity commo=(Commodity) parent.getAdapter().getItem(position);
		Intent intent=new Intent();
		if(isLiangHao)
			intent.setClass(this, NumberDetails.class);
		else
			intent.setClass(this, CommodityDetailActivity.class);
		intent.putExtra("commodityId", commo.getCommodityID());
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnError:
				UiUtils.resetLoadingDone(this);
				loadData();
				break;
		}
	}
	
	
	class BrandTask extends AsyncTask<String, Void, Brand>{
		
		@Override
		protected Brand doInBackground(String... params) {
			WebListResult<Brand> listResult = new WebService<Brand>().getBrandDetailById(params[0]);
			// Any state other than OK is turned into null, which onPostExecute treats as a
			// failure.
			if (listResult.getCode() == WebServiceBase.StateEnum.OK) {
				return listResult.getObject();
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Brand result) {
			// The loading panel is hidden in both outcomes; only the error panel or the content is
			// then shown.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			if (result == null) {
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			} else {
				bindData(result);
				super.onPostExecute(result);
			}
		}
		
	}
	
	class BrandCommoAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Commodity> list;

			public BrandCommoAdapter(Context context,List<Commodity> list) {
				this.context = context;
				inflater = LayoutInflater.from(context);
				this.list = list;
			}
			
			public int getCount() {
				// A null list counts as empty, so getView never runs and never reaches list.get.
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
					convertView = inflater.inflate(R.layout.item_commo_brand, null);				
					holder.commoImg = (ImageView) convertView.findViewById(R.id.brand_commo_img);	
					holder.kindImg=(ImageView) convertView.findViewById(R.id.kind);
					holder.commoName = (TextView) convertView.findViewById(R.id.brand_commo_name);
					holder.commoDate = (TextView) convertView.findViewById(R.id.brand_commo_date);
					holder.commoKind = (TextView) convertView.findViewById(R.id.brand_commo_unit);
					holder.price = (TextView) convertView.findViewById(R.id.brand_commo_coupon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}	
				Commodity commo=list.get(position);
				ImageView imgIcon=holder.commoImg;
				ImageLoadUtils.loadImage(context, commo.getCommidityImg(), imgIcon,"img");
				// When the end date is longer than ten characters, a space is inserted after the
				// tenth, e.g. a 16-character value becomes 17 characters with the split at index
				// 10.
				StringBuffer buffer=new StringBuffer(commo.getEndDate());
				if(buffer.length()>10){
					buffer.insert(10," ");
				}
				holder.commoDate.setText(buffer.toString());
				String dis=null;
				holder.commoKind.setVisibility(View.VISIBLE);
				// A smsSign of 1 marks a discount item: the rule text becomes the title and the
				// price slot holds the discount number. Any other value shows the price in the
				// yuan unit.
				if(commo.getSmsSign()==1){
					String name=URLDecoder.decode(commo.getCommodityGuize());
					CharSequence formatName=Html.fromHtml(name);
					holder.commoName.setText(formatName);
					//如果有折扣就显示折扣,否则显示名称
					String regEx="[0-9]([.]\\d*)?折";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(commo.getCommodityName());
					// For a name containing "8.5折" the match is "8.5折", and dropping its last
					// character leaves "8.5".
					if(m.find()){
						dis=m.group();
						dis=dis.substring(0, dis.length()-1);
					}else{
						dis=commo.getCommodityName();
						// With no discount number, the whole name fills the price slot and the
						// unit label is hidden but keeps its space.
						holder.commoKind.setVisibility(View.INVISIBLE);						
					}
					holder.kindImg.setImageResource(R.drawable.type_coupon);
					holder.commoKind.setText("折");
				}else{
					dis=commo.getShowPrice();
					holder.commoKind.setText("元");
					holder.kindImg.setImageResource(R.drawable.type_groupon);
					holder.commoName.setText(commo.getCommodityName());
				}
				holder.price.setText(dis);
				return convertView;
			}

			/**
			 * Cached child views are stored in the row's tag so recycled rows skip the
			 * findViewById lookups.
			 */
			class ViewHolder {
				ImageView commoImg;
				ImageView kindImg;
				TextView commoName;
				TextView commoDate;
				TextView commoKind;
				TextView price;
			}
	}
	

}
