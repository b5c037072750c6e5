/*
 * Groups BookHistoryBean entries under one date string, holding them both as a list and as an
 * insertion-ordered map keyed by string, plus selection and expansion state for the group. The two
 * collections are set separately and nothing here keeps them in step, so a caller that changes one
 * must update the other itself.
 */
package com.company.browser.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryBrowseGroupBean implements Serializable {
    private String dateTime;
    private List<BookHistoryBean> list;
    private LinkedHashMap<String, BookHistoryBean> listLinkedmap;

    /**
     * Both flags start false on each new group.
     */
    private boolean isSelected = false;
    /**
     * Stored as given, starting at 0; no code here counts selected entries, so it reflects only
     * what the caller last set.
     */
    private int selectedSize;
    private boolean isGroupExpanded = false;


    @Override
    public String toString() {
        return "HistoryBrowseGroupBean{" +
                "dateTime='" + dateTime + '\'' +
                ", list=" + list +
                ", listLinkedmap=" + listLinkedmap +
                ", isSelected=" + isSelected +
                ", selectedSize=" + selectedSize +
                ", isGroupExpanded=" + isGroupExpanded +
                '}';
    }

    public String getDateTime() {
        return dateTime;
    }

    public List<BookHistoryBean> getList() {
        return list;
    }

    public LinkedHashMap<String, BookHistoryBean> getListLinkedmap() {
        return listLinkedmap;
    }

    public int getSelectedSize() {
        return selectedSize;
    }

    public boolean isGroupExpanded() {
        return isGroupExpanded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setGroupExpanded(boolean groupExpanded) {
        isGroupExpanded = groupExpanded;
    }

    public void setList(List<BookHistoryBean> list) {
        this.list = list;
    }

    public void setListLinkedmap(LinkedHashMap<String, BookHistoryBean> listLinkedmap) {
        this.listLinkedmap = listLinkedmap;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }


}
