/*
 * Shows a bottom confirmation sheet with caller-supplied styled text and reports only the OK
 * choice through OkListener. The constructor dims the host activity window to 0.4 alpha, inflates
 * the layout and wires the views. The dismiss listener set in initViews restores full alpha, so
 * every way of closing brings the window back. The context must be an Activity, because it is cast
 * to reach the window.
 */
package com.company.browser.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.browser.listener.OkListener;

import mobilebrowser.explore.webs.R;

public class DeletePopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private Button cancelButton,okButton;
    private TextView contentView;

    private SpannableStringBuilder content;

    private OkListener listener;

    public DeletePopup(final Context context, SpannableStringBuilder content, OkListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        this.content=content;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);

        //弹出时调暗窗口背景
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // Lowering alpha dims the whole activity window while the sheet is up; onDismiss sets it
        // back to 1.
        lp.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(lp);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());

        //填充布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_delete, null);
        setContentView(contentView);

        // initViews looks views up through getContentView, so it must run after setContentView.
        initViews();
    }

    private void initViews(){
        contentView = getContentView().findViewById(R.id.deleteContent_tv);
        okButton = getContentView().findViewById(R.id.ok_btn);
        cancelButton = getContentView().findViewById(R.id.cancel_btn);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The text is shown as passed, so any spans the caller built keep their styling.
        contentView.setText(content);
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
     * Anchors the sheet to the bottom of parent's window with no offset; parent only supplies the
     * window token.
     */
    public void showAtBottom(View parent){
        //在父控件的底部显示
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.ok_btn:
                // The listener runs before dismiss, while the window is still dimmed; cancel only
                // dismisses and sends no callback.
                listener.onOk();
                dismiss();
                break;
        }
    }
}
