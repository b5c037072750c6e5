/*
 * Wraps a list of HomeBean entries with one boolean flag. The flag starts false, and the list
 * stays null until setList is called.
 */
package com.company.browser.bean;

import java.io.Serializable;
import java.util.List;

public class HomeListBean implements Serializable {
    private boolean isGodelete=false;
    private List<HomeBean> list;

    @Override
    public String toString() {
        return "HomeListBean{" +
                "isGodelete=" + isGodelete +
                ", list=" + list +
                '}';
    }

    public List<HomeBean> getList() {
        return list;
    }

    public boolean isGodelete() {
        return isGodelete;
    }

    public void setGodelete(boolean godelete) {
        isGodelete = godelete;
    }

    public void setList(List<HomeBean> list) {
        this.list = list;
    }
}
