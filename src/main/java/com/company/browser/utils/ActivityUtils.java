/*
 * Static helpers with no state of their own: string tests and splits for URLs, the public
 * Downloads path, date formatting, reading the front activity from MyApplication, and one stored
 * setting.
 */
package com.company.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.company.browser.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for URLs, the download folder, dates and the activity in front.
 */
public class ActivityUtils {

    /**
     * True when text starts with a scheme such as http:// or https://.
     */
    public static boolean isUrl(String text) {
        return text.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*");
    }

    public static boolean hasHttpPrefix(String url) {
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True when text is one word that looks like a host, such as "example.com" or "example.com/a".
     */
    public static boolean isAddress(String text) {
        // Needs at least one dot, so "localhost" fails while "a.b:8080/x" passes.
        return text.matches("^[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$");
    }

    /**
     * Scheme, host and port of url, such as "http://example.com"; an address without a scheme is
     * taken as http. url itself when it has no host.
     */
    public static String getHostIcon(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return isAddress(url) ? getHostIcon("http://" + url) : url;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
    }

    /**
     * Last path segment of url, without query or fragment.
     */
    public static String getFileName(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The download folder, ending in "/".
     */
    public static String getDownloadDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/";
    }

    public static String formatDate(long time, String pattern) {
        // A new formatter is made on each call, since a SimpleDateFormat is not safe to share
        // across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * True while the activity named className is the one in front (resumed).
     */
    public static boolean isActivityOnTop(Context context, String className) {
        // equals is called on className, so a null front activity gives false. The cast requires
        // MyApplication to be the app's Application class.
        return className.equals(((MyApplication) context.getApplicationContext()).getFrontActivity());
    }

    /**
     * The stored setting that lets pages with SSL errors load; false unless set.
     */
    public static boolean isSslErrorAllowed(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("allowSslError", false);
    }
}
