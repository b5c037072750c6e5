/*
 * Produces a per-app identifier string and keeps two copies of it, one in private shared
 * preferences and one in a hidden file under external storage. getMid hands the call to a
 * registered MidListener when one is set through setMid, and otherwise runs getSelfMid. getSelfMid
 * prefers the preferences value, falls back to the external file, and generates a new value only
 * when both are empty. It then writes the value back to whichever copy is missing or different.
 * All lookups run under the Mid.class lock.
 */
package com.app.mid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Mid {
    public static MidListener glistener = null;

    public static final String VERSION_NAME = "3.1.0";

    /**
     * The value is a 15-digit timestamp followed by five random digits, 20 characters in all;
     * nextInt(90000) gives 0..89999, and adding 10000 shifts that to 10000..99999. For example, a
     * call at 13:45:30.123 on a date printed as 240315 might give "2403151345301234567".
     */
    private static String generateNewMid() {
        String mid = "";
        mid += (new Random().nextInt(90000) + 10000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);
        Date date = new Date();
        mid = sdf.format(date) + mid;
        return mid;
    }

    public static String getMid(Context ctx) {
        // Holding the class lock keeps two callers from each seeing an empty preference and each
        // generating a different id.
        synchronized (Mid.class) {
            String result;
            if (glistener != null) {
                result = glistener.getMidSync(ctx);
            } else {
                result = getSelfMid(ctx);
            }
            return result;
        }
    }

    private static String getMidFromSdcard(Context ctx) {
        String value = null;
        try {
            if (isSdcardExist()) {
                // Returns null when storage is not mounted and "" when reading fails;
                // TextUtils.isEmpty treats both as no stored id.
                value = read(getSdCardPath()
                        + "/Android/" + "." + ctx.getPackageName() + ".id");
            }
        } catch (Exception e) {
        }
        return value;
    }

    private static String getSdCardPath() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        return sdcardDir.toString();
    }

    private static String getSelfMid(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("mid", Context.MODE_PRIVATE);
        String mid = sp.getString("mid", "");
        if (TextUtils.isEmpty(mid)) {
            String midFromSdcard = getMidFromSdcard(ctx);
            if (TextUtils.isEmpty(midFromSdcard)) {
                mid = generateNewMid();
            } else {
                mid = midFromSdcard;
            }
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString("mid", mid).commit();
        } else {
            String midFromSdcard = getMidFromSdcard(ctx);
            // A null or different external value leads to a rewrite, so a deleted or edited file
            // is restored from preferences.
            if (!mid.equals(midFromSdcard)) {
                save2Sdcard(ctx, mid);
            }
        }
        return mid;
    }

    private static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String read(String fileName) {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
            // available() is taken as the whole file length, and the buffer is filled with a
            // single read call.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {

        }
        return res;
    }

    private static void save2Sdcard(Context ctx, String mid) {
        try {
            if (isSdcardExist()) {
                write(getSdCardPath() + "/Android/" + "." + ctx.getPackageName() + ".id", mid);
            }
        } catch (Exception e) {

        }
    }

    public static void setMid(MidListener listener) {
        glistener = listener;
    }

    /**
     * Any I/O failure is swallowed, which leaves the existing file as it was.
     */
    private static void write(String fileName, String message) {
        try {
            File f = new File(fileName);
            FileOutputStream fout = new FileOutputStream(f);
            byte[] bytes = message.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {

        }
    }
}
