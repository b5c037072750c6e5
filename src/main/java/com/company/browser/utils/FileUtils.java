/*
 * Static helpers around java.io.File and Android views: picking a free file name, renaming and
 * deleting by path, turning byte counts into text or scale factors, and drawing a view into a
 * bitmap. No helper keeps state, so each call stands alone.
 */
package com.company.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;

/**
 * File names, file operations, sizes and view snapshots.
 */
public class FileUtils {

    /**
     * A File in dir named name, or name(1), name(2) ... before the extension when that file
     * exists. Creates nothing.
     */
    public static File resolveFile(Context context, String dir, String name) {
        // dot > 0 keeps a leading dot as part of the name, so ".nomedia" has no extension, while
        // "a.tar.gz" splits at its last dot into "a.tar" and ".gz".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        // Counts up from 1 until a name is free. With "a.txt" and "a(1).txt" present, this returns
        // "a(2).txt".
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + extension);
        }
        return file;
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * The size given in bytes as readable text, such as "1.5 MB".
     */
    public static String formatSize(Context context, String bytes) {
        // bytes must be a decimal string, because Long.parseLong throws NumberFormatException
        // otherwise.
        return Formatter.formatFileSize(context, Long.parseLong(bytes));
    }

    /**
     * 1024 for sizes of at least 1024 bytes, otherwise 1, so size / unit stays above 0.
     */
    public static long getUnit(long size) {
        return size >= 1024 ? 1024 : 1;
    }

    /**
     * 1000 for sizes of at least 1000 bytes, otherwise 1, so size / divisor stays above 0.
     */
    public static long getDivisor(long size) {
        return size >= 1000 ? 1000 : 1;
    }

    /**
     * The view drawn into a new Bitmap of its size.
     */
    public static Bitmap captureView(View view) {
        // Call only after layout, because a view of zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
