/*
 * Shows a two-button dialog with caller-supplied text whose buttons report through ConfirmListener
 * before closing. The constructor only stores the labels and the listener. Views are bound in
 * onCreate once the pop_permission layout is set.
 */
package com.company.browser.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.company.browser.listener.ConfirmListener;

import mobilebrowser.explore.webs.R;

public class PermissionDialog extends Dialog {

    private Context context;
    private String confirmLabel, cancelLabel, contentLabel;

    private Button cancelButton, confirmButton;// 取消、确定
    private TextView contentView;
    ConfirmListener listener;// 定义回调事件，用于dialog的点击事件

    public PermissionDialog(Context context, String cancelLabel, String confirmLabel, String contentLabel, ConfirmListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.contentLabel = contentLabel;
        this.listener = listener;
    }

    /**
     * Depends on the content view that onCreate sets; called earlier, the lookups would find
     * nothing.
     */
    public void bindViews() {
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton = findViewById(R.id.delete_btn);
        contentView = findViewById(R.id.content_tv);
        // Labels apply only when contentLabel is non-empty; with null or empty content, all three
        // keep the layout's own text even if button labels were given.
        if (!TextUtils.isEmpty(contentLabel)) {
            cancelButton.setText(cancelLabel);
            confirmButton.setText(confirmLabel);
            contentView.setText(contentLabel);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button calls its callback first and then dismisses; unlike the popups,
                // cancel also notifies the listener.
                listener.onCancel();
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_permission);
        bindViews();
    }
}
