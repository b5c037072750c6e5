/*
 * Wraps a list of HistoryBitmapBean entries that starts as an empty ArrayList, so getList never
 * returns null unless setList was given null.
 */
package com.company.browser.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryBitmapListBean implements Serializable{

    /**
     * Public, so callers can replace or change it without the setter.
     */
    public List<HistoryBitmapBean> list = new ArrayList<>();

    public List<HistoryBitmapBean> getList() {
        return list;
    }

    public void setList(List<HistoryBitmapBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "HistoryBitmapListBean{" +
                "list=" + list +
                '}';
    }
}
