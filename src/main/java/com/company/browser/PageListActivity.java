/*
 * Shows the open pages as a horizontal, page-snapping list and returns the user's choice to
 * MainActivity as an activity result. onCreate reads which fragment MainActivity had shown, then
 * builds the list over the PageListBean held by MyApplication. Tapping a page moves it to index 0
 * and finishes with result 1008 for a web page or 1005 for the home page; the row's other tap
 * removes the page. Every way out, back key included, ends in setResult and finish, with the
 * extras mainFragmentID, addnew, webUrl, title and history telling MainActivity what to show.
 */
package com.company.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.company.browser.adapter.PageListRecyclerViewAdapter;
import com.company.browser.bean.PageListBean;
import com.company.browser.bean.PageitemBean;
import com.company.browser.listener.ImageClickListener;
import com.company.browser.listener.TagListener;
import com.company.browser.recyclerviewHelper.PagingScrollHelper;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.webs.R;

/**The screen of the open pages.*/
public class PageListActivity extends BaseActivity implements TagListener, View.OnClickListener {
    private RecyclerView pageListView;
    private ImageView backImage;
    private ImageView newPageImage;
    private PageListRecyclerViewAdapter adapter;
    private PagingScrollHelper scrollHelper;
    private PageListBean pageList;
    private List<PageitemBean> pageItems;
    /**the fragment MainActivity showed when this screen was opened.*/
    private int mainFragmentID = 0;
    /**set when the page on screen (index 0) is deleted.*/
    private boolean shownPageRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagelist);
        // Defaults to 0 when the extra is absent; goBack sends it back unchanged if the page on
        // screen survives.
        mainFragmentID = getIntent().getIntExtra("mainFragmentID", 0);
        initViews();
        setupList();
    }

    private void initViews() {
        pageListView = (RecyclerView) findViewById(R.id.pageList_recyclerView);
        backImage = (ImageView) findViewById(R.id.pageListBack_img);
        newPageImage = (ImageView) findViewById(R.id.pageListAdd_img);
        backImage.setOnClickListener(this);
        newPageImage.setOnClickListener(this);
    }

    private void setupList() {
        pageList = ((MyApplication) getApplication()).getPageList();
        if (pageList == null) {
            // A fresh bean made here reaches MyApplication only once a page is removed or opened.
            pageList = new PageListBean();
        }
        if (pageList.getList() == null) {
            pageList.setList(new ArrayList<PageitemBean>());
        }
        // The adapter works on the application's own list, so a removal shows in both.
        pageItems = pageList.getList();
        pageListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Neither callback uses its id argument; the adapter position alone picks the page.
        adapter = new PageListRecyclerViewAdapter(this, pageItems, new ImageClickListener() {
            @Override
            public void onViewClick(View layout, int position, int id) {
                removePage(position);
            }

            @Override
            public void onImageClick(ImageView imageView, int position, int id, String title, String url) {
                openPage(position);
            }
        });
        pageListView.setAdapter(adapter);
        // The layout manager is set first, so the helper reads the horizontal orientation.
        scrollHelper = new PagingScrollHelper(this);
        scrollHelper.attachToRecyclerView(pageListView);
    }

    /**
     * Remove the page from the list.
     * @param position the position of the page.
     */
    private void removePage(int position) {
        // The or-assignment keeps the flag set through later removals. Removing page 0 makes the
        // next page index 0: [A,B,C] minus A gives [B,C], with B first.
        shownPageRemoved |= position == 0;
        pageItems.remove(position);
        // The same list object is set back; storing the bean is what hands a newly created one to
        // MyApplication.
        pageList.setList(pageItems);
        ((MyApplication) getApplication()).setPageList(pageList);
        // A full refresh, since every later item's position shifts by one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Make the page the current one (index 0) and return it to MainActivity: the home page as
     * result 1005, a web page as result 1008 with its url and title.
     * @param position the position of the page.
     */
    private void openPage(int position) {
        // Remove, then reinsert at 0. Opening position 2 of [A,B,C] leaves [C,A,B], so the most
        // recently chosen page is always first.
        PageitemBean page = pageItems.remove(position);
        pageItems.add(0, page);
        pageList.setList(pageItems);
        ((MyApplication) getApplication()).setPageList(pageList);

        Intent intent = new Intent();
        if (page.getPos() == 0) {
            intent.putExtra("mainFragmentID", 0);
            setResult(1005, intent);
        } else {
            intent.putExtra("mainFragmentID", 1);
            intent.putExtra("webUrl", page.getUrl());
            intent.putExtra("title", page.getTitle());
            // The page was open before, so WebPageFragment looks for it in the WebView's history.
            intent.putExtra("history", true);
            setResult(1008, intent);
        }
        finish();
    }

    /**
     * Return to the fragment MainActivity showed before. If that page was deleted, show the page
     * now first, or a new home page when none is left.
     */
    private void goBack() {
        // The result code and extras then come from openPage or addNewPage, so MainActivity is not
        // sent back to a page that is gone.
        if (shownPageRemoved) {
            if (pageItems.isEmpty()) {
                addNewPage();
            } else {
                openPage(0);
            }
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("mainFragmentID", mainFragmentID);
        setResult(1005, intent);
        finish();
    }

    /**
     * Open a new home page.
     */
    private void addNewPage() {
        Intent intent = new Intent();
        intent.putExtra("mainFragmentID", 0);
        // The addnew flag is all that sets this result apart from goBack's plain result 1005 with
        // mainFragmentID 0.
        intent.putExtra("addnew", true);
        setResult(1005, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the back image, so a deleted shown page is handled
        // either way.
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageListBack_img:
                goBack();
                break;
            case R.id.pageListAdd_img:
                addNewPage();
                break;
            default:
                break;
        }
    }
}
