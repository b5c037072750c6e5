/*
 * Holds one entry of a title, a URL, a time string, two icon strings and three flags, with plain
 * getters and setters and a toString that prints every field. Nothing is validated or derived, so
 * whatever a caller sets is stored and returned as is. It is Serializable, so this field set is
 * part of any stored or passed form of it.
 */
package com.company.browser.bean;

import java.io.Serializable;

public class BookHistoryBean implements Serializable {
    private String title;
    private String url;

    /**
     * Starts false on every new instance, and only setSelect changes it.
     */
    private boolean isSelect = false;
    /**
     * Kept as a String, so no date parsing or format checking happens here.
     */
    private String dataTime;

    private boolean isBookMarks;
    private boolean isHome;

    private String hostUrlIcon;
    private String urlIcon;

    @Override
    public String toString() {
        return "BookHistoryBean{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", isSelect=" + isSelect +
                ", dataTime='" + dataTime + '\'' +
                ", isBookMarks=" + isBookMarks +
                ", isHome=" + isHome +
                ", hostUrlIcon='" + hostUrlIcon + '\'' +
                ", urlIcon='" + urlIcon + '\'' +
                '}';
    }

    public String getDataTime() {
        return dataTime;
    }

    public String getHostUrlIcon() {
        return hostUrlIcon;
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

    public boolean isBookMarks() {
        return isBookMarks;
    }

    public boolean isHome() {
        return isHome;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setBookMarks(boolean bookMarks) {
        isBookMarks = bookMarks;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public void setHome(boolean home) {
        isHome = home;
    }

    public void setHostUrlIcon(String hostUrlIcon) {
        this.hostUrlIcon = hostUrlIcon;
    }

    public void setSelect(boolean select) {
        isSelect = select;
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
