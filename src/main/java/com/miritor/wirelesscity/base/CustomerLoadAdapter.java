/*
 * Backs a list view with a mutable list of ListUiData rows, where each row's type also serves as
 * its view type. Rows typed 1 to 3 are the special footer rows and cannot be clicked. Type 0 rows
 * are inserted ahead of the last row, so the footer stays at the end. A paging caller keeps the
 * isLoading and lastPage flags in step with each page it fetches.
 */
package com.miritor.wirelesscity.base;

import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;
import com.miritor.wirelesscity.util.ListUiData;

import java.util.List;

public abstract class CustomerLoadAdapter extends CustomerAdapter {

    protected boolean isLoading;//是否加载中
    protected List<ListUiData> listData = null;
    protected boolean lastPage;
	/**
	 * 如果存在更多标示，必须放在最后一页显示
	 * @param state 状态
	 * @param listData 列表内容
	 * @param lastPage 是否最后一页
	 */
    public CustomerLoadAdapter(StateEnum state, List<ListUiData> listData, boolean lastPage) {
        this.setState(state);
        this.listData = listData;
        this.lastPage = lastPage;
    }

    public CustomerLoadAdapter(StateEnum state) {
        // This leaves listData null, so setListData must be called before the list view asks for a
        // count or a row.
        this(state, null, false);
    }


    @Override
    public boolean isEnabled(int position) {
        // 类型 1~3 为加载更多/加载失败/没有更多等特殊项目，不可点击
        if (listData.get(position).getType() >= 1
                && listData.get(position).getType() <= 3) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Android expects each view type to fall between 0 and getViewTypeCount()-1, so row types
        // 0 to 3 need a count of at least 4.
        return listData.get(position).getType();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    public Object removeItem(int position) {
        return listData.remove(position);
    }

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id shifts whenever a row is removed or inserted above it.
		return position;
	}

    public void addMoreItem(List<ListUiData> more) {
        // The page is inserted before the last row, which is expected to be the footer. For
        // example, a list of 3 rows receives the new rows at index 2. On an empty list, size()-1
        // is -1, and addAll throws IndexOutOfBoundsException.
        listData.addAll(listData.size() - 1, more);
    }

    public void addItem(ListUiData item) {
        if (item.getType() == 0){//本地添加的列表项目,添加倒数第二项,最后一项为特殊项目
            // Type 0 rows go just ahead of the footer; size 5 inserts at index 4, and an empty list
            // clamps to 0.
            int index = listData.size() - 1;
            index = index<0?0:index;
            listData.add(index,item);
        }else{
            // Non-zero types, such as a footer row, are appended at the very end.
            listData.add(item);
        }
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public List<ListUiData> getListData() {
        return listData;
    }

    public void setListData(List<ListUiData> listData) {
        this.listData = listData;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
