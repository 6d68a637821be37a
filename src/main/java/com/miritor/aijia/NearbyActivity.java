/*
 * Shows businesses near the device. onCreate builds the list, the distance spinner and the search
 * box, then findAddress asks the map manager for a location. MyLocationListener takes a single
 * fix, stores it in the fields and settings, and starts a reverse geocode whose MySearchListener
 * callback shows the address and calls loadData. BrandListTask fetches companies for the stored
 * longitude, latitude and range into businessList, which saerch then filters locally by name. The
 * spinner reloads only after a fix exists, and imgLocate restarts locating only when no attempt is
 * in progress.
 */
package com.miritor.aijia;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.miritor.aijia.app.MyApplication;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.util.KeyWordFilter;
import com.miritor.wirelesscity.entity.Company;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.ImageLoadUtils;
import com.miritor.wirelesscity.util.LogUtils;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the locate, search and retry buttons through onClick; list and spinner callbacks are
 * anonymous listeners set up in initWidget.
 */
public class NearbyActivity extends BaseActivity implements View.OnClickListener{
	
	ListView listView;
	/**
	 * Last non-empty result of BrandListTask; saerch filters this list and never fetches.
	 */
	private List<Company> businessList;
	BusinessAdapter adapter;
	private Spinner spinner;
	private ArrayAdapter<String> adapter1;
	EditText editText;
	/**
	 * Labels are index-aligned with distanceValues, so both arrays must keep the same length and
	 * order.
	 */
	private static final String[] distanceLabels = { "500米", "1000米", "2000米", "5000米", "全部" };  
	
	/**
	 * Radii in metres sent to the web service; the "全部" entry maps to 10000.
	 */
	private static final int[] distanceValues = { 500,1000, 2000, 5000, 10000 };  
	 
	/**
	 * Reused for every search: it is cleared and refilled, and the adapter built from it holds
	 * this same instance.
	 */
	private List<Company> searchList;
	// 定位相关
	LocationListener mLocationListener = null;
	/**
	 * True while a location attempt is running; onClick skips a new findAddress while it is set.
	 */
	Boolean isLoding =true;
	/**
	 * Set only once a non-null location arrives; until then spinner changes update range without
	 * loading.
	 */
	Boolean isLodingDone =false;
	double latitude = 0d;
	double longitude = 0d;
	/**
	 * Index 1 (1000) matches the spinner's setSelection(1) below, so the first load uses the label
	 * the user sees.
	 */
	int range = distanceValues[1];
	MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);
		//软键盘不出现
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setHeader("附近");
		app = (MyApplication)this.getApplication();
		initWidget();
		findViewById(R.id.imgLocate).setOnClickListener(this);
		// Starts the locate, geocode, load chain; nothing is listed until it completes.
		findAddress();
		
	}
    private void initWidget(){
    	TextView txtError = (TextView)findViewById(R.id.btnError);
    	txtError.setOnClickListener(this);
    	searchList = new ArrayList<Company>();
		listView =(ListView)findViewById(R.id.details_list);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item comes from whichever adapter is current, so this works for both the
				// full list and search results.
				Company business =(Company) parent.getItemAtPosition(position);
				Intent intent = new Intent(NearbyActivity.this, BusinessActivity.class);
				intent.putExtra("companyID", business.getCompanyID());
				intent.putExtra("area", business.getArea());
				intent.putExtra("companyName", business.getCompanyName());
				startActivity(intent);
			}});
		
	

    	this.spinner=(Spinner)findViewById(R.id.details_distance);  
    	
    	
		this.adapter1 = new ArrayAdapter<String>(  
                this, android.R.layout.simple_spinner_item, distanceLabels);  
        this.adapter1.setDropDownViewResource(  
                android.R.layout.simple_spinner_dropdown_item);  
                this.spinner.setAdapter(this.adapter1);
                this.spinner.setSelection(1);
                this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                	

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The spinner position is used directly as the index into
						// distanceValues.
						range = distanceValues[position];
						// Before the first fix the coordinates are still 0, so loading is
						// deferred; the fix later loads with the range chosen here.
						if(isLodingDone){
							UiUtils.resetLoadingDone(NearbyActivity.this);
							// The list is hidden until BrandListTask shows it again with the new
							// radius.
							listView.setVisibility(View.GONE);
							loadData();
						}
						
						
					
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
                
                });
                spinner.setVisibility(View.VISIBLE);
	   
	  //搜索框与搜索按钮
		editText= (EditText)findViewById(R.id.editSearch);  
		findViewById(R.id.details_btnSearch).setOnClickListener(this);  
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press returns false without calling the superclass, so this override consumes
		// no key events.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener in case the activity closes before a fix arrived and removed it.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		super.onDestroy();
	}

	public void findAddress() {
		// Marks an attempt as running and clears any earlier fix state, so spinner changes stop
		// reloading until the new fix.
		isLoding =true;
		isLodingDone = false;
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txtContent)).setText("正在定位...");
		// One listener for the screen, so a repeated request does not add a second one.
		if (mLocationListener == null)
			mLocationListener = new MyLocationListener();
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		app.mBMapMan.getLocationManager().enableProvider(0);
		// The manager is stopped again in onGetAddrResult once the address comes back.
		app.mBMapMan.start();
		
	}

	


	public class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// A null location leaves the listener registered, so another callback can still
			// arrive.
			if (location != null) {
				// Removing updates and disabling the provider here keeps this to a single fix per
				// findAddress call.
				app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
				app.mBMapMan.getLocationManager().disableProvider(0);
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				NearbyActivity.this.latitude = latitude;
				NearbyActivity.this.longitude = longitude;
				settings.setLatitude(latitude);
				settings.setLongitude(longitude);
				isLodingDone = true;
				LogUtils.i("map111", latitude + "," + longitude);
				// Converts degrees to the integer micro-degrees GeoPoint takes, e.g. latitude
				// 31.2345 becomes 31234500; the cast truncates extra digits.
				GeoPoint geo = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
				MKSearch mMKSearch = new MKSearch();
				mMKSearch.init(app.mBMapMan, new MySearchListener());
				mMKSearch.reverseGeocode(geo);
			}
			// Cleared even for a null location, which lets imgLocate start a new attempt.
			isLoding = false;
		}

		
	}
	
	/**
	 * Only the address callback is used; the other search callbacks are left empty.
	 */
	public class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			
			// Stops the manager started in findAddress whether or not geocoding succeeded.
			app.mBMapMan.stop();
			
			
			TextView txtContent = ((TextView)findViewById(R.id.txtContent));
			
			// On failure only the status text changes and no data is loaded, though the
			// coordinates from the fix are already stored.
			if(iError != 0 || result == null){
				txtContent.setText("定位失败");
				
			}else{
				
				txtContent.setText(result.strAddr);
				UiUtils.resetLoadingDone(NearbyActivity.this);
				loadData();
			}
			// Hidden in both branches so the locating indicator never stays on after a result.
			findViewById(R.id.loading).setVisibility(View.GONE);
			
		
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
	
		}

	

	@Override
	public void onClick(View v) {
		
		// Locating is restarted only when no attempt is running, which prevents stacking requests.
		if(v.getId() == R.id.imgLocate){
			if(!isLoding){
				findAddress();
			}
			
		}else if(v.getId()==R.id.details_btnSearch){
			String keyStr = editText.getText().toString();
		                   //初始化关键字过滤类 
					                           KeyWordFilter.initPattern(this); 

        							String addStr = KeyWordFilter.doFilter(keyStr); 
		                            // A non-empty result from doFilter means the keyword matched a
		                            // sensitive word; an alert is shown and no search runs.
		                            if (!TextUtils.isEmpty(addStr)) { 
		                            /** 
   							 * 此处进行弹出提示处理。 在此示例中为弹出警告框提示用户包含敏感词汇 
   							 */ 
							                        String title = "保存失败"; 
									                        String msg = "您输入的信息包含敏感词"; 
									                        confirmAlert(this, title, msg); 
				return ; 
   			} 
   			// The empty check runs after filtering, so an empty keyword reaches this toast instead
   			// of a search.
   			if(TextUtils.isEmpty(keyStr)){
   				showToast("请输入搜索关键字");
   			}else{
   				saerch(keyStr);
   			}
			
			
		}
		else if(v.getId()==R.id.btnError){
			UiUtils.resetLoadingDone(NearbyActivity.this);
			loadData();
		}
		
	}
	
	
	
	/**
	 * Filters the already-loaded businessList locally by a case-sensitive substring match on the
	 * company name, e.g. keyword "店" keeps every company whose name contains it.
	 */
	public void saerch(String keyword){
		showDialog(this);
		searchList.clear();
		// With nothing loaded yet, or an empty last result, there is nothing to filter, so the
		// keyword is cleared.
		if(businessList==null||businessList.isEmpty()){
			showToast("未找到数据");
			editText.setText("");
			
		}else{
			for (Company company:businessList) {
				if(company.getCompanyName().contains(keyword)){
					searchList.add(company);
				}
			}
			
			// The list is replaced only when something matched; otherwise the previous list stays
			// visible and the box is cleared.
			if(searchList.size()>0){
				adapter = new BusinessAdapter(this, searchList);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
			}else{
				showToast("未找到数据");
				editText.setText("");
			}
		}
		
	
    
   
		
		cancelDialog();
	}

	void loadData(){
		// Clears the no-data panel from a previous load before the new request.
		findViewById(R.id.download_no_data).setVisibility(View.GONE);
		new BrandListTask().execute();
	}
	class BrandListTask extends AsyncTask<Void, Void, List<Company>> {
		
		@Override
		protected List<Company> doInBackground(Void... params) {
			
			// Runs off the UI thread; it reads the coordinate and range fields as they are when
			// the task starts.
			LogUtils.i("11111", longitude+"-----"+latitude+"----"+range);
			WebService<Company> service = new WebService<Company>();
			// The service takes longitude before latitude.
			WebListResult<Company> result = service.getCompanyByLocate(longitude, latitude, range);
			if(result.getCode() == WebServiceBase.StateEnum.OK){
				
				return result.getData();
			}
			// Null signals a failed request and shows the error panel in onPostExecute.
			return null;
		}
		@Override
		protected void onPostExecute(List<Company> result) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			// Three outcomes: null shows the error panel, an empty list shows the no-data panel,
			// and only a non-empty list replaces businessList and the adapter.
			if(result == null){
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			}else if(result.size() == 0){
				findViewById(R.id.download_no_data).setVisibility(View.VISIBLE);
			}else{
				businessList = result;
				adapter = new BusinessAdapter(NearbyActivity.this,businessList);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
		
			super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Renders each company row using the ViewHolder pattern so recycled rows skip the findViewById
	 * lookups.
	 */
	class BusinessAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		private List<Company> list;
		
		public BusinessAdapter(Context context,List<Company> list){
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.context=context;
		}
		@Override
		public int getCount() {
			return list == null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; it is not tied to the company.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_business_list, null);
				holder.busImg = (ImageView) convertView.findViewById(R.id.commodity_img);
				holder.nameView = (TextView)convertView.findViewById(R.id.business_name);
				holder.distanceView = (TextView)convertView.findViewById(R.id.business_distance);
				holder.areaView = (TextView)convertView.findViewById(R.id.business_area);
				holder.addressView = (TextView)convertView.findViewById(R.id.business_address);
				holder.telView = (TextView)convertView.findViewById(R.id.business_tel);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
				// Clears the image and name of a recycled row so stale content is not shown while
				// the new image loads.
				resetView(holder);
			}
			Company company = list.get(position);
			holder.nameView.setText("["+company.getArea()+"]"+company.getCompanyName());
			// The distance text is filled in but the view is hidden a few lines below, so it is
			// not shown.
			holder.distanceView.setText(company.getDistance()+"m");
			holder.addressView.setText("地址:"+company.getCompanyAddress());
			// Every lowercase "t" is removed from the link text before display.
			holder.telView.setText("电话:"+company.getCompanyLink().replaceAll("t", ""));
			holder.distanceView.setVisibility(View.GONE);
			ImageView imgIcon = holder.busImg;
			  ImageLoadUtils.loadImage(context,  
	    				    list.get(position).getCompanyImg(), imgIcon,"img"); 
			return convertView;
		}
		private void resetView(ViewHolder holder){
			holder.busImg.setImageDrawable(null);
			holder.nameView.setText("");
			
		

		}
		
	}
	
	/**
	 * Caches a row's child views; stored as the row's tag on first inflation.
	 */
	class ViewHolder{
		ImageView busImg;
		TextView nameView;
		TextView distanceView;
		TextView areaView;
		TextView addressView;
		TextView telView;

	}
}
