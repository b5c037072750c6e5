/*
 * Pairs a URL with a list position, both kept as strings, behind getters, setters and a toString.
 * The fields are package-private, so same-package code can also set them directly without the
 * setters.
 */
package com.company.browser.bean;

import java.io.Serializable;

public class BookHistoryMapKeyBean implements Serializable {


        String url;
        String listPos;

        public String getListPos() {
            return listPos;
        }

        public String getUrl() {
            return url;
        }

        public void setListPos(String listPos) {
            this.listPos = listPos;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "BookHistoryMapKeyBean{" +
                    "url='" + url + '\'' +
                    ", listPos='" + listPos + '\'' +
                    '}';
        }

}
