/*
 * Shows toasts built from the pop_toast layout at bottom-left, 96 pixels up. showToast is a
 * one-shot path through the public Toast API. makeToast wraps a Toast in an instance, and show
 * then reaches the Toast's inner mTN object by reflection, calls its show method and posts a timed
 * hide on a Handler. The showing flag ties show and hide together, so each acts once per cycle.
 */
package com.company.browser.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mobilebrowser.explore.webs.R;

public class CustomToast {


    private Context context;
    private Toast toast;


    /**
     * The toast field is always null here, so every instance starts with a fresh Toast, which
     * makeToast then replaces.
     */
    public CustomToast(Context context) {
        this.context = context;
        if (toast == null) {
            toast = new Toast(this.context);
        }
    }


    public static void showToast(Context context, CharSequence message) {
        Toast toast = new Toast(context);
        View contentView = View.inflate(context, R.layout.pop_toast, null);
        TextView messageView = contentView.findViewById(R.id.toast_tv);
        messageView.setText(message);
        toast.setView(contentView);
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 96);
        toast.show();
    }

    public static CustomToast makeToast(Context context, CharSequence message) {
        Toast toast = new Toast(context);
        View contentView = View.inflate(context, R.layout.pop_toast, null);
        TextView messageView = contentView.findViewById(R.id.toast_tv);
        messageView.setText(message);
        toast.setView(contentView);
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 96);
        CustomToast customToast = new CustomToast(context);
        customToast.toast = toast;
        return customToast;
    }


    /**
     * toastTn and both Method fields are filled by reflectToastFields on each show, before they
     * are invoked.
     */
    private Object toastTn;
    private Method showMethod;
    private Method hideMethod;
    private int durationSeconds = 2;  //显示时长，单位为秒
    /**
     * A value of -1 keeps the default animation; any other value becomes the TN params'
     * windowAnimations.
     */
    private int animationStyle = -1;
    private boolean showing = false;  //代码是否显示状态
    /**
     * A no-argument Handler binds to the looper of the thread that builds the instance, which is
     * where the timed hide runs.
     */
    private Handler handler = new Handler();  //用于设置定时关闭
    private Runnable hideRunnable = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void run() {
            hide();
        }
    };

    /**
     * Exceptions are only logged. If the lookup fails on the first show, showMethod stays null,
     * and the invoke in show throws and falls back to toast.show().
     */
    private void reflectToastFields() {
        try {
            //mTN
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            toastTn = tnField.get(toast);
            showMethod = toastTn.getClass().getMethod("show", IBinder.class);
            hideMethod = toastTn.getClass().getMethod("hide");
            //设置动画
            if (animationStyle != -1) {
                Field tnParamField = toastTn.getClass().getDeclaredField("mParams");
                tnParamField.setAccessible(true);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) tnParamField.get(toastTn);
                params.windowAnimations = animationStyle;
            }
            //设置mNextView
            Field nextViewField = toastTn.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);
            // TN's show is called directly instead of going through Toast.show, so the toast's
            // view is placed into mNextView here.
            nextViewField.set(toastTn, toast.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeat calls while showing are ignored. Where the reflected show call fails, the toast shows
     * through the public API instead, and the timed hide still clears showing.
     */
    public void show() {
        if (!showing) {
            reflectToastFields();
            try {
                //调用TN的show方法显示Toast
                showMethod.invoke(toastTn, (Object) null);
            } catch (Exception e) {
                e.printStackTrace();
                toast.show();
            }
            showing = true;

            //设置定时取消Toast
            if (durationSeconds > 0) {
                // The default of 2 seconds posts the hide after 2000 ms. Zero or less posts
                // nothing, and the toast stays until hide is called.
                handler.postDelayed(hideRunnable, durationSeconds * 1000);
            }
        }
    }

    public void hide() {
        if (this.showing) {
            // Dropping the pending timer keeps it from hiding a later show cycle after an early
            // manual hide.
            handler.removeCallbacks(hideRunnable);
            try {
                //调用TN的hide方法隐藏Toast
                hideMethod.invoke(toastTn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // showing is cleared even when the reflected hide fails, so the next show goes ahead.
            showing = false;
        }
    }

    public void cancel() {
        // This goes through the public API only and does not reset showing or remove the pending
        // timed hide.
        toast.cancel();
    }
}
