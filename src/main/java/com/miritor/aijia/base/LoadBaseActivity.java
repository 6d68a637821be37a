/*
 * Loads list data page by page as the user scrolls. When the last visible row comes within two
 * rows of the list's end, the page counter is advanced and loadData runs. The list adapter's
 * loading flag blocks repeat requests while a load is under way.
 */
package com.miritor.aijia.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.wirelesscity.base.CustomerLoadAdapter;
import com.miritor.wirelesscity.base.ILoad;

public abstract class LoadBaseActivity extends BaseActivity implements
		AbsListView.OnScrollListener,ILoad {
	protected int currentPage = 1;
	private CustomerLoadAdapter adapter;
	protected int lastID;

	protected View getDefaultNoData(Context context,int messageID) { 
		View view =LayoutInflater.from(this).inflate(
				R.layout.common_listview_nodata, null);
		if (messageID!=0) {
			TextView txtNoData=(TextView)view.findViewById(R.id.txtNoData);
			txtNoData.setText(messageID);
		}
		
	
		return view;
	}
	protected View getDefaultNoData(Context context) {
		return getDefaultNoData(context,0);
	}
	/**
	 * Example: first visible 10, 8 visible, 20 total gives 18 >= 18, so a load starts; an empty
	 * list (total 0) passes the check at once.
	 */
	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 完成加载圈添加逻辑
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
			if (adapter == null) {
				adapter = (CustomerLoadAdapter) listView.getAdapter();
			}
			if (adapter != null) {
				if (!adapter.isLoading()) {
					// Set before loadData, so later scroll events skip loading until something
					// calls setLoading(false).
					adapter.setLoading(true);
					currentPage++;
					loadData();
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

	}

}
