/*
 * Switches the panels a list screen shows around a load, all found by view id: resetLoadingDone
 * runs before the request, and loadingDone runs once the adapter holds its result.
 */
package com.miritor.wirelesscity.util;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.miritor.wirelesscity.R;
import com.miritor.wirelesscity.base.CustomerLoadAdapter;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;

/**
 * Toggles a screen's loading, error and no-data panels.
 */
public class UiUtils {

	/**
	 * Shows the loading panel and hides the error and no-data panels, before a (re)load.
	 */
	public static void resetLoadingDone(Activity activity) {
		setVisibility(activity, R.id.loadingPanel, View.VISIBLE);
		setVisibility(activity, R.id.error, View.GONE);
		setVisibility(activity, R.id.liNoData, View.GONE);
	}

	/**
	 * Hides the loading panel; an OK adapter is set on the list and the list shown, otherwise the
	 * error panel is shown.
	 */
	public static void loadingDone(Activity activity, CustomerLoadAdapter adapter, ListView listView) {
		setVisibility(activity, R.id.loadingPanel, View.GONE);
		// The adapter's state decides the outcome; the no-data panel is left as resetLoadingDone
		// set it.
		if (adapter.getState() == StateEnum.OK) {
			listView.setAdapter(adapter);
			// The list becomes visible only here, so a failed load leaves it as it was.
			listView.setVisibility(View.VISIBLE);
		} else {
			setVisibility(activity, R.id.error, View.VISIBLE);
		}
	}

	// Not every screen has all three panels.
	private static void setVisibility(Activity activity, int id, int visibility) {
		View view = activity.findViewById(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
