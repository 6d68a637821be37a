/*
 * Applies the adapter built by a background load to the hosting activity's list. The activity must
 * implement ILoad and contain loadingPanel, liNoData, listView and btnError. On the first load,
 * the returned adapter gets a footer row and is installed, or the no-data view is shown if the
 * page is empty. On later loads, the new rows are merged into the current adapter, and its
 * footer's type is changed to show a failure or the last page. Subclasses supply doInBackground,
 * and a null result there means the load produced nothing to show.
 */
package com.miritor.wirelesscity.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritor.wirelesscity.R;
import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;
import com.miritor.wirelesscity.util.ListUiData;
import com.miritor.wirelesscity.util.UiUtils;

import java.util.List;

public abstract class LoadAsyncTask extends AsyncTask<Void, Void, CustomerLoadAdapter> {

    private Activity activity;

    public LoadAsyncTask(Context context) {
        // The cast fails for a context that is not an Activity, and the same activity is later
        // cast to ILoad when a retry is needed.
        this.activity = (Activity) context;
    }

    @Override
    protected void onPostExecute(CustomerLoadAdapter newAdapter) {

        activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        activity.findViewById(R.id.liNoData).setVisibility(View.GONE);
        // A null adapter leaves the list untouched and only arms the error button to retry, which
        // calls resetLoadingDone and then loadData.
        if (newAdapter == null) {
            Toast.makeText(activity, "密码错误", Toast.LENGTH_LONG).show();
            TextView txt=(TextView) activity.findViewById(R.id.btnError);
            txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiUtils.resetLoadingDone(activity);
					((ILoad) activity).loadData();
				}
			});
        } else {
            ListView listView = (ListView) activity.findViewById(R.id.listView);
            // No adapter on the list means no page has been shown yet, so this selects the
            // first-load branch.
            CustomerLoadAdapter cadapter = (CustomerLoadAdapter) listView.getAdapter();
            if (cadapter == null) {
                // This value ends up in setLoading, so the loading flag stays true unless another
                // page can follow.
                boolean lastPage = true;
                if (newAdapter.getState() == StateEnum.OK) {
                    ListUiData data = new ListUiData();
                    if (newAdapter.isLastPage()) {
                        // 本页显示的最后一页
                        if (newAdapter.getListData().size() == 0) {// 没有数据
                            activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            LinearLayout groupPanel = (LinearLayout) activity.findViewById(R.id.liNoData);
                            groupPanel.removeAllViews();
                            groupPanel.setVisibility(View.VISIBLE);
                            groupPanel.addView(((ILoad) activity).getNoDataView());
                            return;
                        }
                        // A type 3 footer marks that no more pages follow, and the type 1 footer
                        // below marks that more can be loaded.
                        data.setType(3);
                    } else {
                        if (newAdapter.getListData().size() == 0) {// 没有数据
                            activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            LinearLayout groupPanel = (LinearLayout) activity.findViewById(R.id.liNoData);
                            groupPanel.removeAllViews();
                            groupPanel.setVisibility(View.VISIBLE);
                            groupPanel.addView(((ILoad) activity).getNoDataView());
                            return;
                        }
                        lastPage = false;
                        data.setType(1);
                    }
                    // The footer's type is not 0, so addItem appends it after all the page's rows.
                    newAdapter.addItem(data);
                }

                newAdapter.setLoading(lastPage);
                // A non-OK state adds no footer and arms the error button so the user can retry.
                if (newAdapter.getState() != StateEnum.OK) {
                    TextView txt=(TextView) activity.findViewById(R.id.btnError);
                    txt.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					UiUtils.resetLoadingDone(activity);
        					((ILoad) activity).loadData();
        				}
        			});
                }
                UiUtils.loadingDone(activity, newAdapter, listView);
            } else {
                boolean lastPage = true;
                if (newAdapter.getState() != StateEnum.OK) {
                    // 加载更多加载失败
                    List<ListUiData> items = cadapter.getListData();
                    // On failure, the existing last row becomes a type 2 footer, which stays
                    // unclickable like the other footer types.
                    items.get(items.size() - 1).setType(2);
                } else {
                    // 处理加载更多或者首次进入加载
                    cadapter.addMoreItem(newAdapter.getListData());
                    if (newAdapter.isLastPage()) {
                        List<ListUiData> items = cadapter.getListData();
                        items.get(items.size() - 1).setType(3);
                    } else {
                        lastPage = false;
                    }

                }
                cadapter.notifyDataSetChanged();
                // For example, a page that is not the last leaves lastPage false, which clears the
                // loading flag so another page may be requested.
                cadapter.setLoading(lastPage);
            }
            super.onPostExecute(newAdapter);
        }
    }


}
