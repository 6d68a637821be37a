/*
 * Application class that starts the map, crash reporting, network check and video SDKs in onCreate
 * and exposes itself through a static instance. Its inner Settings object holds screen metrics,
 * location, a UserInfo object and two in-memory flags. Each persisted value is cached in a field,
 * and its setter writes it through to SharedPreferences. The adapters reach Settings through the
 * Activity's application to size their images.
 */
package com.miritor.aijia.app;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.miritor.aijia.util.SettingUitls;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.setting.PackageSettingLib;
import com.miritor.wirelesscity.util.CrashHandler;
import com.miritor.wirelesscity.util.NetworkUtils;
import com.miritor.wirelesscity.util.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class MyApplication extends Application {

	public static int mNetWorkState = 0;
	public BMapManager mBMapMan = null;
	public Settings settings;
	private static MyApplication ins;
	@Override
	public void onCreate() {
		super.onCreate();
		SettingUitls.initSettingParams();
		settings = new Settings();
		mBMapMan = new BMapManager(this);
		mBMapMan.init(PackageSettingLib.MAP_KEY, null);
		//设置定位的时间间隔
        mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext());  
        // 发送以前没发送的报告  
        crashHandler.sendPreviousReportsToServer();  
		//网络状态
		mNetWorkState = NetworkUtils.networkConnectedType(this);
		// Until this assignment runs, getIns returns null, including during the map and
		// crash-handler setup above.
		ins=this;
		MCRSDK.init(); 
		RtspClient.initLib();//rtsp播放库调用初始化接口 
		MCRSDK.setPrint(1, null);
		VMSNetSDK.getInstance().openLog(true);
		
	}
	public static MyApplication getIns(){
		return ins;
	}
	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
	
	/**
	 * An inner non-static class, so it can build its preferences helper from the enclosing
	 * application and exists only through an application object.
	 */
	public class Settings {
		SharedPreferencesUtils share;

		private UserInfo userInfo = null;
		private float xdip = 0;
		private float xwidth = 0;
		private float density = 0;
		private double latitude=0;
		private double longitude=0;
		/**
		 * isInit and hasEvents are kept only in memory and start false in each new process.
		 */
		private boolean isInit=false;
		private boolean hasEvents=false;
		public boolean isHasEvents() {
			return hasEvents;
		}

		public void setHasEvents(boolean hasEvents) {
			this.hasEvents = hasEvents;
		}

		public boolean isInit() {
			return isInit;
		}

		public void setInit(boolean isInit) {
			this.isInit = isInit;
		}

		public Settings() {
			// 获取SharedPreferences对象  
			share= new SharedPreferencesUtils(MyApplication.this);  
		}

		/**
		 * Restores the user lazily: an empty stored string yields null, and otherwise the Base64
		 * text is decoded and Java-deserialized into the cache. If deserialization fails, the
		 * error is printed, null is returned and the next call tries again.
		 */
		public UserInfo getUserInfo() {
			if (userInfo == null) {
				String str = share.getStringValue("userInfo");
				if (str.equals("")) {
					return null;
				}
				byte[] base64 = Base64.decodeBase64(str.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(base64);
				try {  
					ObjectInputStream bis = new ObjectInputStream(bais);  
					try {
						userInfo = (UserInfo) bis.readObject();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return userInfo;
		}

		public float getXdip() {
			// Zero marks the cache as not loaded, so a stored value of 0 is re-read from
			// preferences on every call. The same holds for width, density, latitude and
			// longitude.
			if (xdip == 0) {
				xdip=share.getFloatValue("xdip");
			}
			return xdip;
		}

		public float getXwidth() {
			if (xwidth == 0) {
				xwidth=share.getFloatValue("xwidth");
			}
			return xwidth;
		}

		public float getDensity() {
			if (density == 0) {
				density=share.getFloatValue("density");
			}
			return density;
		}

		public void setUserInfo(UserInfo userInfo) {
			// Clearing stores an empty string, which getUserInfo reads back as null; otherwise the
			// object is serialized and stored as Base64. On an IOException nothing is stored but
			// the field is still updated, so the change lasts only for this process.
			if(userInfo==null){
				share.setStringValue("userInfo","");
			}else{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					oos.writeObject(userInfo);
					String productBase64=new String(Base64.encodeBase64(baos.toByteArray()));
					share.setStringValue("userInfo",productBase64);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			this.userInfo = userInfo;
		}

		public void setXdip(float xdip) {
			share.setFloatValue("xdip",xdip);
			this.xdip = xdip;
		}

		public void setXwidth(float xwidth) {
			share.setFloatValue("xwidth",xwidth);
			this.xwidth = xwidth;
		}

		public void setDensity(float density) {
			share.setFloatValue("density", density);
			this.density = density;
		}

		public double getLatitude() {
			if(latitude==0.0){
				latitude=share.getDoubleValue("latitude");
			}
			return latitude;
		}

		public double getLongitude() {
			if(longitude==0.0){
				longitude=share.getDoubleValue("longitude");
			}
			return longitude;
		}

		public void setLongitude(double longitude) {
			share.setDoubleValue("longitude",longitude);
			this.longitude = longitude;
		}

		public void setLatitude(double latitude) {
			share.setDoubleValue("latitude",latitude);
			this.latitude = latitude;
		}
		
	}
}
