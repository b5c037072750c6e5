/*
 * Reads and writes Serializable beans with Java object streams, one file in getFilesDir() per key,
 * using the key as the file name. getBean and putBean do all the file work and are synchronized on
 * the class, so calls through this class never overlap. The typed methods only fix the bean type
 * for callers.
 */
package com.company.browser.storage;

import android.content.Context;

import com.company.browser.bean.DownloadThreadListBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.bean.InputHistoryListBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's persistent key/value store: each bean is serialized into one file per key in the
 * app's files folder. The named getters and savers are typed entries to getBean and putBean.
 */
public class BrowserDataStore {

    /**
     * Returns the bean stored under key, or null if there is none or it cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Serializable> T getBean(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Unchecked cast: a file holding another type is still returned, and fails with
            // ClassCastException where the caller assigns it.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores bean under key; a null bean removes the key.
     */
    public static synchronized void putBean(Context context, String key, Serializable bean) {
        File file = new File(context.getFilesDir(), key);
        if (bean == null) {
            // For a key with no file, File.delete just returns false, and the result is not
            // checked.
            file.delete();
            return;
        }
        // FileOutputStream truncates any earlier file, so the new bean replaces the old one
        // entirely.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(bean);
        } catch (IOException e) {
            // Write errors are only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    public static void save(Context context, String key, Serializable bean) {
        putBean(context, key, bean);
    }

    public static HistoryBrowseGroupBean getGroup(Context context, String key) {
        return getBean(context, key);
    }

    public static void saveGroup(Context context, String key, HistoryBrowseGroupBean bean) {
        putBean(context, key, bean);
    }

    public static HomeListBean getHomeList(Context context, String key) {
        return getBean(context, key);
    }

    public static void saveHomeList(Context context, String key, HomeListBean bean) {
        putBean(context, key, bean);
    }

    public static InputHistoryListBean getInputHistory(Context context, String key) {
        return getBean(context, key);
    }

    public static void saveInputHistory(Context context, String key, InputHistoryListBean bean) {
        putBean(context, key, bean);
    }

    public static DownloadThreadListBean getDownloadThreadList(Context context, String key) {
        return getBean(context, key);
    }

    public static void saveDownloadThreadList(Context context, String key, DownloadThreadListBean bean) {
        putBean(context, key, bean);
    }
}
