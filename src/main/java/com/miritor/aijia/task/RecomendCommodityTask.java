/*
 * Requests one page of recommended commodities in the background. Back on the main thread, it
 * hides the loading panel and then either shows the error view or splits the items between two
 * grids by smsSign. On success both grids always get a fresh adapter, even when one side is empty,
 * replacing whatever they showed before.
 */
package com.miritor.aijia.task;

import android.os.AsyncTask;
import android.view.View;

import com.miritor.aijia.HomeActivity;
import com.miritor.aijia.R;
import com.miritor.aijia.adapter.HomeGridAdapter;
import com.miritor.aijia.widget.MyGridView;
import com.miritor.wirelesscity.entity.RecommendCommodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home page's recommended commodities: coupons (smsSign 1) into home_gv, group buys into
 * home_groupon_gv. A failed load shows the error panel.
 */
public class RecomendCommodityTask extends AsyncTask<Void, Void, WebListResult<RecommendCommodity>> {
	private HomeActivity activity;
	private int page;

	public RecomendCommodityTask(HomeActivity activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	protected WebListResult<RecommendCommodity> doInBackground(Void... params) {
		return new WebService<RecommendCommodity>().getRecommendCommodityList(page);
	}

	@Override
	protected void onPostExecute(WebListResult<RecommendCommodity> result) {
		// The panel is hidden in both outcomes, so the spinner never stays up after the call ends.
		activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		if (result.getCode() != StateEnum.OK) {
			activity.findViewById(R.id.error).setVisibility(View.VISIBLE);
			// On failure the grids keep what they showed before.
			return;
		}
		List<RecommendCommodity> coupons = new ArrayList<RecommendCommodity>();
		List<RecommendCommodity> groupons = new ArrayList<RecommendCommodity>();
		if (result.getData() != null) {
			for (RecommendCommodity commodity : result.getData()) {
				// Only exactly 1 counts as a coupon; 0, 2 or any other value goes to the group-buy
				// grid.
				if (commodity.getSmsSign() == 1) {
					coupons.add(commodity);
				} else {
					groupons.add(commodity);
				}
			}
		}
		((MyGridView) activity.findViewById(R.id.home_gv))
				.setAdapter(new HomeGridAdapter(activity, StateEnum.OK, coupons));
		((MyGridView) activity.findViewById(R.id.home_groupon_gv))
				.setAdapter(new HomeGridAdapter(activity, StateEnum.OK, groupons));
	}
}
