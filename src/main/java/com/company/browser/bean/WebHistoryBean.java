/*
 * Keeps a title, a URL and a Bitmap icon for one entry, with getters, setters and a toString that
 * prints all three. The Bitmap appears through its own toString, not as pixel data.
 */
package com.company.browser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class WebHistoryBean implements Serializable {
    private String title;
    private String homeUrl;
    private Bitmap bitmapIcon;

    public Bitmap getBitmapIcon() {
        return bitmapIcon;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setBitmapIcon(Bitmap bitmapIcon) {
        this.bitmapIcon = bitmapIcon;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "WebHistoryBean{" +
                "title='" + title + '\'' +
                ", homeUrl='" + homeUrl + '\'' +
                ", bitmapIcon=" + bitmapIcon +
                '}';
    }
}
