/*
 * Wraps a list of DownloadThreadInfoBean entries. The list stays null until setList is called, and
 * getList returns the held reference itself.
 */
package com.company.browser.bean;

import java.io.Serializable;
import java.util.List;

public class DownloadThreadListBean implements Serializable {
    private List<DownloadThreadInfoBean> list;

    public List<DownloadThreadInfoBean> getList() {
        return list;
    }

    public void setList(List<DownloadThreadInfoBean> list) {
        this.list = list;
    }
}
