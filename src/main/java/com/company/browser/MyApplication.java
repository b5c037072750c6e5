/*
 * Holds app-wide state on the Application object: the open-page list, which activities read and
 * write through the getter and setter, and the class name of the resumed activity. onCreate
 * registers lifecycle callbacks that keep that name current. Only resume and pause change it; the
 * other callbacks do nothing. Both fields live only as long as the process.
 */
package com.company.browser;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.company.browser.bean.PageListBean;

/**
 * Keeps the open pages in memory while the app runs; they are not saved. Also tracks which
 * activity is in front, for ActivityUtils.isActivityOnTop.
 */
public class MyApplication extends Application {
    private PageListBean pageList;
    private String frontActivity;

    public PageListBean getPageList() {
        return pageList;
    }

    public void setPageList(PageListBean pageList) {
        this.pageList = pageList;
    }

    /**
     * Class name of the resumed activity, or null while none is resumed.
     */
    public String getFrontActivity() {
        return frontActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Set on every resume, so when A opens B the order "pause A, resume B" ends with
                // B's name.
                frontActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared on pause, so between one activity pausing and the next resuming no
                // activity counts as in front.
                frontActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
