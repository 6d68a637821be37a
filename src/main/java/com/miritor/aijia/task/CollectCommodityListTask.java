/*
 * Runs the collection call and wraps each returned Commodity as a type-0 ListUiData row for
 * CollectListAdapter. All of doInBackground, including building the adapter, runs off the main
 * thread. The adapter receives the call's code along with the rows.
 */
package com.miritor.aijia.task;

import android.app.Activity;

import com.miritor.aijia.adapter.CollectListAdapter;
import com.miritor.wirelesscity.base.CustomerLoadAdapter;
import com.miritor.wirelesscity.base.LoadAsyncTask;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.util.ListUiData;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's collected commodities as one page. A failed call gives an adapter with the
 * failed state, so LoadAsyncTask shows the error panel.
 */
public class CollectCommodityListTask extends LoadAsyncTask {
	private Activity activity;
	private String mobile;

	public CollectCommodityListTask(Activity activity, String mobile) {
		super(activity);
		this.activity = activity;
		this.mobile = mobile;
	}

	@Override
	protected CustomerLoadAdapter doInBackground(Void... params) {
		WebListResult<Commodity> result = new WebService<Commodity>().getCollectionList(mobile);
		List<ListUiData> list = new ArrayList<ListUiData>();
		// A failed call has no data, which gives an empty row list while the code records the
		// failure.
		if (result.getData() != null) {
			for (Commodity commodity : result.getData()) {
				ListUiData data = new ListUiData();
				data.setType(0);
				data.setObject(commodity);
				list.add(data);
			}
		}
		return new CollectListAdapter(activity, result.getCode(), list, true);
	}
}
