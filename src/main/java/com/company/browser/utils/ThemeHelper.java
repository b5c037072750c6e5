/*
 * Reads the device language to choose between two site sets, builds search URLs for the chosen
 * set, tells whether typed text looks like a domain, and maps file names to type codes by
 * extension. getTheme calls init on every use, so the static theme is refreshed before each read.
 * The extension lists are only ever read.
 */
package com.company.browser.utils;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The theme taken from the device language: 1 (the "...1" arrays and icons, Chinese sites) for
 * Chinese, otherwise 0 (the international set). Also the search URL, domain check and file types.
 */
public class ThemeHelper {
    /**
     * The current theme; -1 until init runs. getTheme reads the device language each time, so a
     * language change while the app runs is followed.
     */
    private static int theme = -1;

    private static final List<String> DOMAINS = Arrays.asList("com", "net", "org", "cn", "edu",
            "gov", "info", "biz", "io", "co", "me", "tv", "cc", "uk", "de", "fr", "jp", "ru", "us",
            "in", "hk", "tw");

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "aac", "flac",
            "ogg", "m4a", "amr", "ape", "mid");
    private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "tar", "gz",
            "bz2");
    private static final List<String> VIDEO = Arrays.asList("mp4", "avi", "mkv", "mov", "wmv",
            "flv", "3gp", "rmvb", "rm", "webm", "mpg", "mpeg", "m4v", "ts");
    private static final List<String> DOCUMENT = Arrays.asList("txt", "doc", "docx", "pdf", "xls",
            "xlsx", "ppt", "pptx", "wps", "rtf", "csv", "epub");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp",
            "webp", "svg", "ico");
    private static final List<String> INSTALLER = Arrays.asList("apk");

    /**
     * Sets the theme from the device language.
     */
    public static void init(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language code counts, so zh_CN and zh_TW both give 1.
        theme = "zh".equals(language) ? 1 : 0;
    }

    public static int getTheme(Context context) {
        init(context);
        return theme;
    }

    /**
     * The theme's search engine URL searching for words.
     */
    public static String getSearchUrl(Context context, String words) {
        if (getTheme(context) == 1) {
            // Uri.encode escapes spaces and reserved characters, so "a b&c" goes into the query as
            // "a%20b%26c".
            return "https://www.baidu.com/s?wd=" + Uri.encode(words);
        }
        return "https://www.google.com/search?q=" + Uri.encode(words);
    }

    /**
     * True when the host part of text ends in a known top-level domain.
     */
    public static boolean isDomain(String text) {
        String host = text.toLowerCase(Locale.US);
        int end = host.indexOf('/');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        end = host.indexOf(':');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        // With no dot, lastIndexOf gives -1 and the whole host is looked up, so plain "com" gives
        // true.
        return DOMAINS.contains(host.substring(host.lastIndexOf('.') + 1));
    }

    /**
     * 0 audio, 1 archive, 2 video, 3 document, 4 image, 5 installer, -1 unknown.
     */
    public static int getFileType(String fileName) {
        // Without a dot, the whole name counts as the extension. "report.PDF" gives "pdf" and so
        // 3. The lists share no entry, so the order of the checks never changes the result.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (AUDIO.contains(extension)) {
            return 0;
        } else if (ARCHIVE.contains(extension)) {
            return 1;
        } else if (VIDEO.contains(extension)) {
            return 2;
        } else if (DOCUMENT.contains(extension)) {
            return 3;
        } else if (IMAGE.contains(extension)) {
            return 4;
        } else if (INSTALLER.contains(extension)) {
            return 5;
        }
        return -1;
    }
}
