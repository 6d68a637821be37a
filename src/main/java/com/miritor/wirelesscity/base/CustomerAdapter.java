/*
 * Gives list adapters a load state: one StateEnum value that callers set and later read back to
 * tell whether a load succeeded.
 */
package com.miritor.wirelesscity.base;

import android.widget.BaseAdapter;

import com.miritor.wirelesscity.net.WebServiceBase.StateEnum;

public abstract class CustomerAdapter extends BaseAdapter {

    private StateEnum state;

    public StateEnum getState() {
        return state;
    }


    public void setState(StateEnum state) {
        this.state = state;
    }

}
