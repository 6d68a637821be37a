/*
 * Defines the callbacks that an activity must provide to reload its data and to supply an
 * empty-state view.
 */
package com.miritor.wirelesscity.base;

import android.view.View;

public interface ILoad {
    public void loadData();

    public View getNoDataView();

    /**
     * 生成和异步加载数据做比较判断的返回值
     */
    public String getID(Object object);
    
}
