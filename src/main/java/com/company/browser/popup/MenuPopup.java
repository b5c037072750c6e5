/*
 * Shows a bottom menu sheet with four tappable rows, each forwarding to one MenuListener method.
 * The constructor dims the host activity window to 0.4 alpha, inflates pop_item and wires the
 * rows. The dismiss listener set in initViews restores full alpha. Every click handled here closes
 * the menu after its callback, so listeners need not dismiss it. The context must be an Activity,
 * because it is cast to reach the window.
 */
package com.company.browser.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.company.browser.listener.MenuListener;

import mobilebrowser.explore.webs.R;

public class MenuPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout addMarkLayout, bookmarksLayout, downLayout, refreshLayout;

    private MenuListener listener;

    public MenuPopup(final Context context, MenuListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);

        //弹出时调暗窗口背景
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(lp);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());

        //填充布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_item, null);
        setContentView(contentView);

        initViews();
    }

    /**
     * Rows are found by id in the inflated layout, and each uses this popup as its click handler
     * so that onClick can route by id.
     */
    private void initViews(){
        addMarkLayout = getContentView().findViewById(R.id.goAddMark);
        bookmarksLayout = getContentView().findViewById(R.id.goBookMarks);
        downLayout = getContentView().findViewById(R.id.goDown);
        refreshLayout = getContentView().findViewById(R.id.goRefresh);

        addMarkLayout.setOnClickListener(this);
        bookmarksLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                // popwindow退出的时候设置为原来的颜色
                WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) context).getWindow().setAttributes(lp);
            }
        });
    };

    /**
     * The parent view only supplies the window token; the sheet sits at the window's bottom edge.
     */
    public void showAtBottom(View parent){
        //在父控件的底部显示
        showAtLocation(parent, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
    }


    @Override
    public void onClick(View view) {
        // Routes by view id to the matching callback; an unmatched id triggers no callback but
        // still falls through to dismiss.
        switch (view.getId()){
            case R.id.goAddMark:
                listener.onAddMark();
                break;
            case R.id.goBookMarks:
                listener.onBookmarks();
                break;
            case R.id.goDown:
                listener.onDownload();
                break;
            case R.id.goRefresh:
                listener.onRefresh();
                break;
        }
        // Dismiss runs after the callback, so the listener acts while the menu is still showing
        // and the window is still dimmed.
        dismiss();
    }
}
