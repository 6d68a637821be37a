/*
 * Fetches the ad list on a background thread, then hands an ArticleAdapter to
 * HomeActivity.bindData in onPostExecute, which runs on the main thread where views may be
 * touched.
 */
package com.miritor.aijia.task;

import android.os.AsyncTask;

import com.miritor.aijia.HomeActivity;
import com.miritor.aijia.adapter.ArticleAdapter;
import com.miritor.wirelesscity.entity.Advertisement;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;

/**
 * Loads the home banner's ads; with none, or a failed load, the banner shows the default pictures.
 */
public class ArticleTask extends AsyncTask<Void, Void, WebListResult<Advertisement>> {
	private HomeActivity activity;

	public ArticleTask(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected WebListResult<Advertisement> doInBackground(Void... params) {
		// WebService never returns null, so onPostExecute can read the code without a null check;
		// a failure shows up only as a non-OK code.
		return new WebService<Advertisement>().getAdvertisementList();
	}

	@Override
	protected void onPostExecute(WebListResult<Advertisement> result) {
		// ArticleAdapter falls back to the default pictures for a null or empty list.
		activity.bindData(new ArticleAdapter(activity,
				result.getCode() == StateEnum.OK ? result.getData() : null));
	}
}
