/*
 * Holds one page item with an integer id plus the same page fields as PageListBean: position, page
 * Bitmap, URL, title, two icon strings, Bitmap icon and an isNull flag. Unlike PageListBean it has
 * no nested list. All members are plain getters and setters, and toString prints every field.
 */
package com.company.browser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PageitemBean implements Serializable {
    /**
     * Starts at -1, while pos defaults to 0, and only setId changes it.
     */
    private int id =-1;
    private int pos;
    /**
     * A Bitmap held by reference; the setter stores the passed object itself.
     */
    private Bitmap pageView;
    private String url;
    private String title;
    private String hostUrlIcon;//host镜像图标
    private String urlIcon;//url镜像图标
    private Bitmap bitmapIcon;
    /**
     * Starts false on every new item.
     */
    private boolean isNull = false;

    public void setHostUrlIcon(String hostUrlIcon) {
        this.hostUrlIcon = hostUrlIcon;
    }

    @Override
    public String toString() {
        return "PageitemBean{" +
                "id=" + id +
                ", pos=" + pos +
                ", pageView=" + pageView +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", hostUrlIcon='" + hostUrlIcon + '\'' +
                ", urlIcon='" + urlIcon + '\'' +
                ", bitmapIcon=" + bitmapIcon +
                ", isNull=" + isNull +
                '}';
    }

    public String getHostUrlIcon() {
        return hostUrlIcon;
    }

    public Bitmap getBitmapIcon() {
        return bitmapIcon;
    }

    public int getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public boolean isNull() {
        return isNull;
    }

    public Bitmap getPageView() {
        return pageView;
    }

    public void setBitmapIcon(Bitmap bitmapIcon) {
        this.bitmapIcon = bitmapIcon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNull(boolean aNull) {
        isNull = aNull;
    }

    public void setPageView(Bitmap pageView) {
        this.pageView = pageView;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }
}
