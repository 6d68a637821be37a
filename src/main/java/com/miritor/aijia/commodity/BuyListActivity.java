/*
 * Shows the commodities passed in the "commodity" extra as a read-only list and lets the user go
 * back to edit them. The button relabelled "修改" sends the same list to CartActivity and finishes
 * this screen.
 */
package com.miritor.aijia.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.miritor.aijia.R;
import com.miritor.aijia.adapter.GoodsListAdapter;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.Commodity;

import java.io.Serializable;
import java.util.List;

public class BuyListActivity extends BaseActivity {

	ListView listView;
	private List<Commodity> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_list);
		setBackClickListener();
		setHeader(getString(R.string.header_goods_list));
		Button button=(Button)findViewById(R.id.btnOk);
		button.setText("修改");
		listView=(ListView) findViewById(R.id.goods_list);
		
		//获取商品的数据
		Bundle bundle=getIntent().getExtras();
		// The launching intent must carry extras with a serializable commodity list under
		// "commodity"; with no extras, getExtras returns null and this line throws.
		list=(List<Commodity>)bundle.getSerializable("commodity");
		
		GoodsListAdapter adapter=new GoodsListAdapter(this, list);
		listView.setAdapter(adapter);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyListActivity.this, CartActivity.class);
				// CLEAR_TOP brings a CartActivity already on the stack back to the top by
				// finishing the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("commodity",(Serializable) list);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
		}
		});

	}

}
