/*
 * Wraps one name string in a Serializable bean so it can go through Java object serialization.
 */
package com.company.browser.bean;

import java.io.Serializable;

/**
 * One word typed into the search input.
 */
public class InputHistoryItemBean implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
