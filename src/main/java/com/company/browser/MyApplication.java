package com.company.browser;

import android.app.Application;

import com.company.browser.bean.PageListBean;

/**
 * Keeps the open pages in memory while the app runs; they are not saved.
 */
public class MyApplication extends Application {
    private PageListBean pageList;

    public PageListBean getPageList() {
        return pageList;
    }

    public void setPageList(PageListBean pageList) {
        this.pageList = pageList;
    }
}
