/*
 * Shows a map centred on a place passed in the starting intent, at zoom 16, with a button labelled
 * with the place's name pinned there and an overlay for the device's own location and compass.
 * onCreate reads the coordinates and name, binds to the map manager held by the application, then
 * builds the view; onResume and onPause turn location tracking and that manager on and off in
 * matching pairs.
 */
package com.miritor.aijia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.miritor.aijia.app.MyApplication;

public class MapActivity extends com.baidu.mapapi.MapActivity {
	 MyLocationOverlay mLocationOverlay = null;
	 MapView  mapView = null;
	 View mPopView=null;
	 int latitude,longitude;
	 String name;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		Toast.makeText(this, getString(R.string.businesses_info_no_client), Toast.LENGTH_LONG).show();;
		Intent intent = getIntent();
		
	    // The extras are in degrees while GeoPoint takes integer millionths of a degree, so
	    // 31.2304 becomes 31230400; a missing extra falls back to 0.
	    latitude = (int) (intent.getDoubleExtra("latitude", 0)*1e6);
	    longitude = (int) (intent.getDoubleExtra("longitude", 0)*1e6);
	    
	    name = intent.getStringExtra("name");
	    MyApplication app = (MyApplication)this.getApplication();
	    // Binds this activity to the map manager kept on the application, the same one onPause
	    // stops and onResume starts.
	    super.initMapActivity(app.mBMapMan);
	     
	    mapView = (com.baidu.mapapi.MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
        mapView.setDrawOverlayWhenZooming(true);
         mLocationOverlay = new MyLocationOverlay(this, mapView);      
       
         mapView.getOverlays().add(mLocationOverlay);
         
         GeoPoint ptGeo = new GeoPoint(latitude, longitude);
			
			mapView.getController().setCenter(ptGeo);
	        mapView.getController().setZoom(16);
			mPopView=this.getLayoutInflater().inflate(R.layout.map_pop, null);			
			Button btn=(Button)mPopView.findViewById(R.id.btnName);
			btn.setText(name);
			// BOTTOM_CENTER anchors the popup's bottom middle at ptGeo, so the name button sits
			// just above the place it labels.
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,            
					MapView.LayoutParams.WRAP_CONTENT,            
					ptGeo,            
					MapView.LayoutParams.BOTTOM_CENTER);			
			mapView.addView(mPopView, layoutParam);	
	}
	
	@Override
	protected void onPause() {
		 MyApplication app = (MyApplication)this.getApplication();
		 mLocationOverlay.disableMyLocation();
		 mLocationOverlay.disableCompass();
		app.mBMapMan.getLocationManager().disableProvider(0); 
	     app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyApplication app = (MyApplication)this.getApplication();
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		app.mBMapMan.getLocationManager().enableProvider(0); 
	     app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
