/*
 * Supplies banner pages to a ViewPager. Without advertisements it shows three built-in images,
 * where the first and third open local screens. With advertisements it shows one page per ad. All
 * page views are inflated up front in the constructor, and instantiateItem and destroyItem add and
 * remove those same views. cheeckLogin either asks an anonymous user to log in or opens the
 * resource list.
 */
package com.miritor.aijia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.miritor.aijia.BrandListActivity;
import com.miritor.aijia.LoginActivity;
import com.miritor.aijia.R;
import com.miritor.aijia.app.MyApplication;
import com.miritor.aijia.video.ResourceListActivity;
import com.miritor.wirelesscity.entity.Advertisement;
import com.miritor.wirelesscity.util.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends PagerAdapter {
	/**
	 * Index 0 and index 2 are also reused for the two ads that map to local screens.
	 */
	private int[] defaultImg={R.drawable.monitor1,R.drawable.qie1,R.drawable.qie2};
	private List<View> views;
	private Context context;
	private LayoutInflater listContainer;
	private List<Advertisement> list;
	private MyApplication app;
	
	public ArticleAdapter(Context context) {
		this(context,null);
	}
	
	public ArticleAdapter(Context context,List<Advertisement> list) {
		this.listContainer=LayoutInflater.from(context);
		this.views = new ArrayList<View>();
		this.context=context;
		// The context must be an Activity whose application is a MyApplication, or this cast
		// fails.
		app = (MyApplication) ((Activity)context).getApplication(); 
		// An empty list is treated like null, so the built-in banners are shown instead of zero
		// pages.
		if(list==null||list.isEmpty())
			this.list=null;
		else
			this.list=list;
		int size;
		if(this.list==null)
			size=defaultImg.length;
		else
			size=this.list.size();
		// One view per page; getCount returns views.size(), so the page count is fixed at
		// construction.
		for(int i=0;i<size;i++){
			View view=listContainer.inflate(R.layout.article_item, null);
			views.add(view);
		}
	}



	@Override
	public Object instantiateItem(View collection, int position) {
		((ViewPager) collection).addView(views.get(position));
		ImageView imgPhoto = (ImageView)views.get(position).findViewById(R.id.imgView);
		if(list==null){
			// position indexes defaultImg directly. This stays in range because the page count
			// equals defaultImg.length here.
			imgPhoto.setImageResource(defaultImg[position]);
			// The middle image (position 1) gets no click listener.
			if(position==0){
				imgPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,
								ResourceListActivity.class);
						context.startActivity(intent);
					}
				});
			}else if(position==2){
				imgPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,BrandListActivity.class);
						intent.putExtra("title","靓号专区");
						intent.putExtra("isLiangHao",true);
						context.startActivity(intent);
					}
				});
			}
		} else {
			// Declared final so the click listener below can read it.
			final Advertisement advertisement = this.list.get(position);
			// These two names are matched exactly and open local screens. Both show the default
			// banner's picture for that screen instead of the advertisement image.
			if("路况监控".equals(advertisement.getAdvertisementName())){
				imgPhoto.setImageResource(defaultImg[0]);
				imgPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,
								ResourceListActivity.class);
						context.startActivity(intent);
					}
				});
			}else if("靓号专区".equals(advertisement.getAdvertisementName())){
				imgPhoto.setImageResource(defaultImg[2]);
				imgPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,BrandListActivity.class);
						intent.putExtra("title","靓号专区");
						intent.putExtra("isLiangHao",true);
						context.startActivity(intent);
					}
				});
				
			}else{
				// Any other ad loads its remote image, and it is clickable only when its href
				// passes the check below.
				ImageLoadUtils.loadImage(context, advertisement.getImage(), imgPhoto, "img");
				if(!TextUtils.isEmpty(advertisement.getHref()) && !advertisement.getHref().startsWith("javascript")){// 不为空，且不是javascript链接
					imgPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = advertisement.getHref();
							// A relative href gets the fixed portal host prepended. The user's
							// mobile is then appended as the userMobile parameter, and the value
							// stays empty when nobody is logged in.
							if(!url.startsWith("http")){
								url = "http://portal.example" + url;
							}
							// For example, an href "/p?id=3" gets "&userMobile=" appended, while
							// "/p" gets "?userMobile=", and the mobile number follows either one.
							url += (url.contains("?") ? "&" : "?") + "userMobile=";
							if(app.settings.getUserInfo()!=null){
								url += app.settings.getUserInfo().getMobile();
							}
							Intent intent = new Intent();
							// ACTION_VIEW hands the URL to whichever app handles it, such as a
							// browser.
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							context.startActivity(intent);
						}
					});
				}
			}
		}
		// The returned view is the key that isViewFromObject compares by identity.
		return views.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object o) {
		((ViewPager) collection).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the views themselves, so identity comparison is enough.
		return view == object;
	}
	
	
	/**
	 * With no saved user, shows a dialog whose login button opens LoginActivity; otherwise opens
	 * ResourceListActivity directly.
	 */
	public void cheeckLogin() {
		if(app.settings.getUserInfo()==null){
			AlertDialog builder = new AlertDialog.Builder(context).create();
			builder.setTitle("提示");
			builder.setMessage("您还未登录，是否立即登录");
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One listener serves both buttons and dispatches on which button was pressed.
					// Both branches dismiss the dialog.
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:// 取消
						dialog.cancel();
						break;
					case DialogInterface.BUTTON_POSITIVE:// 登录
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
						dialog.cancel();
						break;
					}
				}
			};
			builder.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
			builder.setButton(DialogInterface.BUTTON_POSITIVE, "登录", listener);
			builder.show();
		}else{
			Intent intent=new Intent(context,
					ResourceListActivity.class);
			context.startActivity(intent);
		}
	}

}
