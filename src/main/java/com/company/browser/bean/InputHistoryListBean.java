/*
 * Wraps a list of InputHistoryItemBean entries that is null until setList is called; getList
 * returns the held reference.
 */
package com.company.browser.bean;

import java.io.Serializable;
import java.util.List;

public class InputHistoryListBean implements Serializable {

    private List<InputHistoryItemBean> list;

    public List<InputHistoryItemBean> getList() {
        return list;
    }

    public void setList(List<InputHistoryItemBean> list) {
        this.list = list;
    }
}
