/*
 * Describes one home-screen entry: a title, a URL, two icon strings, an in-memory Bitmap icon, a
 * list position and three flags, exposed through getters, setters and a toString that prints every
 * field. No method derives one field from another, so the flags and the position change only
 * through their own setters.
 */
package com.company.browser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class HomeBean implements Serializable {
    private String title;
    private String homeUrl;
    /**
     * isDelete, isShowDeleteImg and isAddPos all start false.
     */
    private boolean isDelete = false;
    private boolean isShowDeleteImg = false;
    /**
     * Starts at -1, a value no list index can take, until setListPos is called.
     */
    private int listPos = -1;
    private String hostUrlIcon;
    private String urlIcon;
    /**
     * Held as an android.graphics.Bitmap object, unlike the two icon fields above, which are
     * strings; the setter stores the passed object itself.
     */
    private Bitmap bitmapIcon;
    private boolean isAddPos=false;

    @Override
    public String toString() {
        return "HomeBean{" +
                "title='" + title + '\'' +
                ", homeUrl='" + homeUrl + '\'' +
                ", isDelete=" + isDelete +
                ", isShowDeleteImg=" + isShowDeleteImg +
                ", listPos=" + listPos +
                ", hostUrlIcon='" + hostUrlIcon + '\'' +
                ", urlIcon='" + urlIcon + '\'' +
                ", bitmapIcon=" + bitmapIcon +
                ", isAddPos=" + isAddPos +
                '}';
    }

    public Bitmap getBitmapIcon() {
        return bitmapIcon;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getHostUrlIcon() {
        return hostUrlIcon;
    }

    public int getListPos() {
        return listPos;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public boolean isAddPos() {
        return isAddPos;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isShowDeleteImg() {
        return isShowDeleteImg;
    }

    public void setAddPos(boolean addPos) {
        isAddPos = addPos;
    }

    public void setBitmapIcon(Bitmap bitmapIcon) {
        this.bitmapIcon = bitmapIcon;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setHostUrlIcon(String hostUrlIcon) {
        this.hostUrlIcon = hostUrlIcon;
    }

    public void setListPos(int listPos) {
        this.listPos = listPos;
    }

    public void setShowDeleteImg(boolean showDeleteImg) {
        isShowDeleteImg = showDeleteImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }
}
