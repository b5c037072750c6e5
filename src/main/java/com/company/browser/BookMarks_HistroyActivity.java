/*
 * Shows bookmarks and browsing history as two swipeable pages, with tab headers, a bookmark edit
 * toolbar for selecting and deleting, and a history clear-all control. The fields currentIndex,
 * editMode and allSelected hold the shared state. Each path that changes them ends in
 * updateToolbar, and tab switches also end in updateTabs, so the headers and bars match the state.
 * Tab taps and page swipes both go through onTabChanged, which refreshes the page being shown and,
 * when history is chosen, takes the bookmark page out of edit mode. onCreate runs initViews before
 * setListeners, because the listeners are attached to views that initViews looks up.
 */
package com.company.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.browser.adapter.MyVpFragmentAdapter;
import com.company.browser.listener.OkListener;
import com.company.browser.popup.DeletePopup;
import com.company.browser.db.DownloadDbHelper;
import com.company.browser.myFragment.BookMarksFragment;
import com.company.browser.myFragment.HistoryBrowseFragment;
import com.company.browser.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.webs.R;

public class BookMarks_HistroyActivity extends BaseActivity implements View.OnClickListener {
    private TextView bookMarksText, historyText;
    private ImageView bookMarksIndicator, historyIndicator, selectAllImage;
    private LinearLayout selectAllLayout;
    private ImageView backImage;
    private ViewPager viewPager;
    private RelativeLayout deleteLayout, historyClearAllLayout;
    private Button cancelButton, deleteButton;
    private RelativeLayout bookMarksLayout, historyLayout;
    private ImageView historyClearAllImage;
    private LinearLayout deleteTextLayout;

    /**
     * The code casts item 0 to BookMarksFragment and item 1 to HistoryBrowseFragment, so the
     * fragment order built in initViews must stay as it is.
     */
    MyVpFragmentAdapter pagerAdapter;
    /**
     * 0 means the bookmarks page and 1 means history; tab taps and pager swipes both set it.
     */
    private int currentIndex = 0;
    /**
     * Only changes the toolbar while the bookmarks page is shown; setEditMode sets it from
     * outside, and leaving edit mode or moving to history clears it.
     */
    private boolean editMode = false;
    /**
     * Follows the select-all icon; setSelectAll and the select-all click set both together so they
     * do not drift apart.
     */
    private boolean allSelected = false;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewFlipper);
        bookMarksText = (TextView) findViewById(R.id.bookMarks_tv);
        historyText = (TextView) findViewById(R.id.history_tv);
        bookMarksIndicator = (ImageView) findViewById(R.id.line_bookmark_img);
        historyIndicator = (ImageView) findViewById(R.id.line_history_img);

        bookMarksLayout = (RelativeLayout) findViewById(R.id.bookMarks_layout);
        historyLayout = (RelativeLayout) findViewById(R.id.history_layout);

        selectAllImage = (ImageView) findViewById(R.id.select_all_img);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_Layout);
        backImage = (ImageView) findViewById(R.id.back_img);
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        deleteButton = (Button) findViewById(R.id.delete_btn);

        historyClearAllLayout = (RelativeLayout) findViewById(R.id.history_clearAll);
        historyClearAllImage = (ImageView) findViewById(R.id.history_clearAll_img);
        deleteTextLayout = (LinearLayout) findViewById(R.id.deleteText_btn);


        // The order of adds fixes what each pager index means for every cast in this class.
        List<Fragment> fragments = new ArrayList<Fragment>();
        BookMarksFragment bookMarksFragment = new BookMarksFragment();
        HistoryBrowseFragment historyBrowseFragment = new HistoryBrowseFragment();
        fragments.add(bookMarksFragment);
        fragments.add(historyBrowseFragment);
        pagerAdapter = new MyVpFragmentAdapter(getSupportFragmentManager(), fragments);

        // The first page, the tab colours and the toolbar are set once here from currentIndex 0
        // and editMode false, before any listener can fire.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        updateTabs();
        updateToolbar();
    }

    /**
     * Works out toolbar visibility from currentIndex and editMode. On bookmarks in edit mode the
     * back arrow is swapped for the delete bar and select-all. On bookmarks without edit mode only
     * back shows. On history, back and the clear-all icon show.
     */
    private void updateToolbar() {
        if (currentIndex == 0) {
            if (editMode) {
                backImage.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                selectAllLayout.setVisibility(View.GONE);
            }
            historyClearAllLayout.setVisibility(View.GONE);
        } else {
            backImage.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            historyClearAllLayout.setVisibility(View.VISIBLE);
            // Each toolbar refresh on history puts the clear-all control back in its icon form, so
            // a half-opened clear-all step does not survive a tab switch.
            historyClearAllImage.setVisibility(View.VISIBLE);
            deleteTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the toolbar, then passes allSelected and the checkbox visibility to the bookmarks
     * fragment; on the history page only the toolbar changes.
     */
    private void updateBookmarkSelection(boolean showBox) {
        updateToolbar();
        if (currentIndex == 0) {
            BookMarksFragment bookMarksFragment = (BookMarksFragment) pagerAdapter.getItem(currentIndex);
            bookMarksFragment.selectAll(allSelected, showBox);
        }
    }

    /**
     * Moves the highlight colour and the underline indicator to the active tab. It also toggles
     * the clear-all layout, which updateToolbar sets as well.
     */
    private void updateTabs() {
        if (currentIndex == 0) {
            bookMarksText.setTextColor(getResources().getColor(R.color.color_popMenu_text));
            historyText.setTextColor(getResources().getColor(R.color.bookmark_history));
            bookMarksIndicator.setVisibility(View.VISIBLE);
            historyIndicator.setVisibility(View.GONE);

            historyClearAllLayout.setVisibility(View.GONE);
        } else {
            historyText.setTextColor(getResources().getColor(R.color.color_popMenu_text));
            bookMarksText.setTextColor(getResources().getColor(R.color.bookmark_history));
            bookMarksIndicator.setVisibility(View.GONE);
            historyIndicator.setVisibility(View.VISIBLE);

            historyClearAllLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        selectAllLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        historyClearAllLayout.setOnClickListener(this);
        bookMarksLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);

        // A swipe stores the new page and takes the same onTabChanged path as a tab tap, so both
        // routes reset state the same way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                onTabChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * On bookmarks it refreshes the fragment. On history it first clears edit mode, the select-all
     * flag and the bookmark checkboxes with selectAll(false, false), then reloads history. It then
     * moves the pager so that a tab tap also changes the visible page.
     */
    private void onTabChanged() {
        BookMarksFragment bookMarksFragment;
        HistoryBrowseFragment historyBrowseFragment;
        if (currentIndex == 0) {
            bookMarksFragment = (BookMarksFragment) pagerAdapter.getItem(currentIndex);
            bookMarksFragment.refresh();
        } else {
            bookMarksFragment = (BookMarksFragment) pagerAdapter.getItem(0);
            editMode = false;
            // editMode is false at this point, so this also resets allSelected and its icon.
            setSelectAll(editMode);
            bookMarksFragment.selectAll(editMode, editMode);

            historyBrowseFragment = (HistoryBrowseFragment) pagerAdapter.getItem(currentIndex);
            historyBrowseFragment.reload();
        }
        updateToolbar();
        viewPager.setCurrentItem(currentIndex);
        updateTabs();
    }

    /**
     * The flags are cleared before updateBookmarkSelection runs, so its toolbar refresh hides the
     * edit bars and the fragment receives selectAll(false, false), which unchecks and hides every
     * box.
     */
    private void exitEditMode() {
        allSelected = false;
        editMode = false;
        selectAllLayout.setVisibility(View.GONE);
        updateBookmarkSelection(false);
        setSelectAll(false);
    }

    /**
     * Acts only on the bookmarks page and only when at least one bookmark is selected. It builds
     * the message as text1 + count + text2 and colours just the count.
     */
    private void confirmDelete() {
        if (currentIndex == 0) {
            final BookMarksFragment bookMarksFragment = (BookMarksFragment) pagerAdapter.getItem(currentIndex);

            String text1 = getString(R.string.bookmarks_select1);
            String number = bookMarksFragment.getSelectedCount() + "";
            String text2 = getString(R.string.bookmarks_select2);
            if (bookMarksFragment.getSelectedCount() > 0) {
                SpannableStringBuilder multiHighlightString = new SpannableStringBuilder(text1 + number + text2);

                // The span runs from the end of text1 to the end of the number; for example a
                // 4-character text1 and 12 selected items colour characters 4 to 6.
                multiHighlightString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bookmark_edtColor)),
                        text1.length(), (text1 + number).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                new DeletePopup(BookMarks_HistroyActivity.this, multiHighlightString, new OkListener() {
                    @Override
                    public void onOk() {
                        // After a delete, edit mode ends only when everything was selected; a
                        // partial delete keeps edit mode so more items can be picked.
                        bookMarksFragment.deleteSelected();
                        if (allSelected) {
                            exitEditMode();
                        }
                    }
                }).showAtBottom(selectAllLayout);
            }
        }
    }


    /**
     * Slides the history delete text horizontally from startX to endX over 500 ms with an
     * overshoot at the end; the listener callbacks do nothing.
     */
    public void slideDeleteBar(float startX, float endX) {
        Animation mAnimation = new TranslateAnimation(startX, endX, 0f, 0f);
        mAnimation.setInterpolator(new OvershootInterpolator());

        mAnimation.setDuration(500);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteTextLayout.startAnimation(mAnimation);
    }

    /**
     * Public setter that stores the mode and redraws the toolbar; it leaves the fragment's
     * checkboxes unchanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        updateToolbar();
    }

    /**
     * The one place that sets allSelected together with its matching icon.
     */
    public void setSelectAll(boolean allSelect) {
        this.allSelected = allSelect;
        if (allSelected) {
            selectAllImage.setBackgroundResource(R.drawable.bookmarks_select);
        } else {
            selectAllImage.setBackgroundResource(R.drawable.bookmarks_unselect);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                exitEditMode();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;

            // Flips the flag and icon here, then applies the new state to the fragment with
            // checkboxes kept visible.
            case R.id.select_all_Layout:
                if (!allSelected) {
                    allSelected = true;
                    selectAllImage.setBackgroundResource((R.drawable.bookmarks_select));
                } else {
                    allSelected = false;
                    selectAllImage.setBackgroundResource((R.drawable.bookmarks_unselect));
                }
                updateBookmarkSelection(true);
                break;
            case R.id.back_img:
                // On the history page, the fragment's clearHistory runs before the activity
                // returns result 1003 and finishes.
                if (currentIndex == 1) {
                    HistoryBrowseFragment historyBrowseFragment = (HistoryBrowseFragment) pagerAdapter.getItem(currentIndex);
                    historyBrowseFragment.clearHistory();
                }

                Intent intent = new Intent(BookMarks_HistroyActivity.this, MainActivity.class);
                setResult(1003, intent);
                finish();

                break;
            case R.id.bookMarks_layout:
                currentIndex = 0;
                onTabChanged();
                break;
            case R.id.history_layout:
                currentIndex = 1;
                onTabChanged();
                break;
            case R.id.history_clearAll:
                // Clear-all takes two taps. The first hides the icon and slides in the delete text
                // from x 300 to x 20. The next tap starts the history fragment's editing animation
                // unless it is already editing, and puts the icon back.
                if (historyClearAllImage.getVisibility() == View.VISIBLE) {
                    historyClearAllImage.setVisibility(View.GONE);
                    deleteTextLayout.setVisibility(View.VISIBLE);
                    slideDeleteBar(300, 20);
                } else {
                    HistoryBrowseFragment historyBrowseFragment = (HistoryBrowseFragment) pagerAdapter.getItem(currentIndex);
                    if (!historyBrowseFragment.editing) {
                        historyBrowseFragment.editing = true;
                        historyBrowseFragment.playListAnimation();
                    }
                    historyClearAllImage.setVisibility(View.VISIBLE);
                    deleteTextLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks_history);
        initViews();
        setListeners();
    }

    /**
     * Closes the shared download database helper only when DownloadService holds no task entries,
     * so a running download keeps it open; any exception is printed and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            boolean downloading = false;
            if (DownloadService.downloadTasks.keySet().iterator().hasNext())
                downloading = true;

            if (!downloading) {
                DownloadDbHelper.getInstance(this).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go their usual way. In bookmarks edit mode, back only leaves edit
        // mode and consumes the key; back in any other state finishes the activity and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode && currentIndex == 0) {
            exitEditMode();
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            finish();
            return false;
        }
        return true;
    }
}
