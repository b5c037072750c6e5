/*
 * Carries an id, a file name and a URL as strings for one download entry, with getters, setters
 * and a toString that prints all three. No value is checked.
 */
package com.company.browser.bean;

import java.io.Serializable;

public class DownloadThreadInfoBean implements Serializable {

    private String id;
    /**
     * The accessors keep the underscore spelling, getDownload_file_name and setDownload_file_name.
     */
    private String download_file_name;
    private String url;

    public String getDownload_file_name() {
        return download_file_name;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setDownload_file_name(String download_file_name) {
        this.download_file_name = download_file_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadThreadInfoBean{" +
                "id='" + id + '\'' +
                ", download_file_name='" + download_file_name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
