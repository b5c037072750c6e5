/*
 * Shows a bottom sheet that confirms deleting downloads, with a tap-to-toggle checkbox row whose
 * state is reported through SelectionListener when OK is tapped. The constructor stores the
 * selected and total counts, dims the host activity window to 0.4 alpha and inflates the layout.
 * initViews then builds the message from those counts and installs a dismiss listener that
 * restores full alpha. Cancel dismisses without a callback, and the toggle row only flips state
 * and image. The context must be an Activity, because it is cast to reach the window.
 */
package com.company.browser.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.browser.listener.SelectionListener;

import mobilebrowser.explore.webs.R;

public class DownloadDeletePopup extends PopupWindow implements View.OnClickListener {

    private Context context;

    private TextView downloadText;
    private Button cancelButton,okButton;
    private LinearLayout selectLayout;
    private ImageView selectImage;

    /**
     * Checkbox state starts unchecked, is flipped by the select row and is read only when OK is
     * tapped.
     */
    private boolean selected = false;
    /**
     * Both counts are fixed at construction; they only choose and fill the message text.
     */
    int selectedCount = 0,totalCount = 0;

    private SelectionListener listener;

    public DownloadDeletePopup(final Context context, int selectedCount, int totalCount, SelectionListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        this.selectedCount=selectedCount;
        this.totalCount = totalCount;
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
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_downloadlist_delete, null);
        setContentView(contentView);

        initViews();
    }

    private void initViews(){
        downloadText = getContentView().findViewById(R.id.downloadDelete_tv);
        okButton = getContentView().findViewById(R.id.ok_btn);
        cancelButton = getContentView().findViewById(R.id.cancel_btn);
        selectImage = getContentView().findViewById(R.id.select_deletefile_img);
        selectLayout = getContentView().findViewById(R.id.select_deletefile_layout);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        String select1=context.getString(R.string.download_select1);
        String select2=context.getString(R.string.download_select2);
        String select3=context.getString(R.string.download_select3);
        String countString=""+selectedCount;

        SpannableStringBuilder text;
        // When every item is selected the message is the fixed select3 string; otherwise it is
        // select1, the count and select2 joined, with the count highlighted.
        if (selectedCount==totalCount){
            text=new SpannableStringBuilder(select3);
        } else {
            text=new SpannableStringBuilder(select1+countString+select2);
            ForegroundColorSpan colorSpan= new ForegroundColorSpan(context.getResources().getColor(R.color.bookmark_edtColor));
            // The span covers just the count digits: with a select1 of length 5 and a count of 12
            // it runs from 5 to 7, and EXCLUSIVE_INCLUSIVE would also colour text inserted right
            // after the count.
            text.setSpan(colorSpan,select1.length(),(select1+countString).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        downloadText.setText(text);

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
     * Anchors the sheet to the bottom of parent's window with no offset.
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
                // Only the checkbox state goes back, before dismiss; the counts are not passed to
                // the listener.
                listener.onSelectionChanged(selected);
                dismiss();
                break;
            case R.id.select_deletefile_layout:
                // Each tap flips selected and swaps between the select and unselect drawables, so
                // the flag and the image stay in step.
                if (!selected){
                    selected =true;
                    selectImage.setBackgroundResource(R.drawable.bookmarks_select);
                } else {
                    selected =false;
                    selectImage.setBackgroundResource(R.drawable.bookmarks_unselect);
                }
                break;
        }
    }
}
