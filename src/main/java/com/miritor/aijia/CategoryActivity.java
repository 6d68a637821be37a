/*
 * Shows a category screen with an advertisement banner and three image buttons for coupons, group
 * buys and special phone numbers. Each button opens BrandListActivity with a title extra, and the
 * phone-number button also sets an isLiangHao flag. The banner and buttons are sized from the
 * screen width held in settings. The error button reruns CategoryTask, which fetches all nodes and
 * groups them into top-level nodes with their direct children.
 */
package com.miritor.aijia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Node;
import com.miritor.wirelesscity.entity.TopNode;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener{

	//优惠券，团购，靓号专区
	ImageView[] views;
	ImageView adverView;
	
	private List<TopNode> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		setHeader(getString(R.string.header_category));
		init();
	}
	
	void init(){
		findViewById(R.id.btnError).setOnClickListener(this);
		int[] ids = new int[]{R.id.cate_coupon, R.id.cate_groupon, R.id.cate_phone};
		views = new ImageView[ids.length];

		adverView = (ImageView)findViewById(R.id.cate_adver);
		ViewGroup.LayoutParams params = adverView.getLayoutParams();
		// The banner fills the width at a 720:396 ratio; with a width of 1080 its height is
		// 1080*396/720 = 594.
		params.width = (int)settings.getXwidth();
		params.height = (int) (settings.getXwidth() * 396 / 720);
		
		int w = (int) settings.getXwidth();
		// The buttons share a 720:256 ratio, so a 1080 width gives a height of 384.
		int h = (int)(settings.getXwidth() * 256 / 720);
		final int num = views.length;
		for(int i = 0;i < num;i ++){
			// views and ids stay index-aligned, so the order of ids fixes which view is stored at
			// which index.
			views[i] = (ImageView)findViewById(ids[i]);
			ViewGroup.LayoutParams parms = views[i].getLayoutParams();			
			parms.width = w;
			parms.height = h;
			views[i].setOnClickListener(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Every key is reported as unhandled, and the superclass handler is not called.
		return false;
	}

	@Override
	public void onClick(View v) {
		// The error button is handled first and returns, so only the three category views reach
		// the intent below.
		if(v.getId() == R.id.btnError){
			UiUtils.resetLoadingDone(this);
			loadData();
			return;
		}
		
		Intent i = new Intent(this, BrandListActivity.class);		
		switch(v.getId()){

		case R.id.cate_coupon:
			i.putExtra("title", "优惠券");
			break;
		case R.id.cate_groupon:
			i.putExtra("title", "团购区");
			break;
		case R.id.cate_phone:
			i.putExtra("title", "靓号专区");
			i.putExtra("isLiangHao", true);
			break;
		}
		startActivity(i);
	}
	
	private void loadData(){
		new CategoryTask().execute(1);
	}
	
	class CategoryTask extends AsyncTask<Integer, Void, List<Node>>{

		@Override
		protected List<Node> doInBackground(Integer... arg0) {
			WebService service = new WebService();
			WebListResult<Node> result = service.getAllNodes();
			if (result.getCode() == WebServiceBase.StateEnum.OK) {
				return result.getData();
			}else {
				return null;//refer to onPostExecute
			}
		}

		@Override
		protected void onPostExecute(List<Node> data) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			// A failed request and an empty node list both show the error panel.
			if(data == null || data.size() == 0){
				findViewById(R.id.error).setVisibility(View.VISIBLE);
				return;
			}
			
			list = new ArrayList<TopNode>();
			for (Node node : data) {
				// An empty parent ID marks a top-level node.
				if (TextUtils.isEmpty(node.getParentID())) {
					TopNode tc = new TopNode();
					tc.setId(node.getID());
					tc.setNodeName(node.getNodeName());
					list.add(tc);
				}
			}

			// Only direct children are attached: for nodes A (no parent), B (parent A) and C
			// (parent B), A gets B while C is attached to nothing.
			for(int i=0;i<list.size();i++){
				for (Node node : data) {
					if (list.get(i).getId().equals(node.getParentID())) {
						list.get(i).addChild(node);
					}
				}
			}
			super.onPostExecute(data);
		}
	}
}
