package com.company.browser.bean;

import java.io.Serializable;

/**
 * An entry of HistoryBitmapListBean.
 */
public class HistoryBitmapBean implements Serializable {
}
