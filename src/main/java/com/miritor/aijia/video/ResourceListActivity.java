/*
 * Shows the video SDK's resource names in a plain list built once in onCreate, so later changes to
 * the SDK's resources appear only when the screen is recreated.
 */
package com.miritor.aijia.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.miritor.aijia.R;
import com.miritor.aijia.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the video platform's resources by name, or the no-data text when it has none.
 */
public class ResourceListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// This call must follow setContentView, since it looks up the back button in that layout.
		setBackClickListener();
		setHeader("视频列表");
		List<String> names = new ArrayList<String>();
		for (VMSNetSDK.Resource resource : VMSNetSDK.getInstance().getResources())
			names.add(resource.name);
		ListView listView = (ListView) findViewById(R.id.videoList);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_item_layout, R.id.item_txt, names));
		// Exactly one of the list and the no-data text is visible.
		listView.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
		findViewById(R.id.txtNoData).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
