/*
 * Shows one page of up to ten home-screen shortcut tiles from a shared HomeListBean; the page
 * number comes from the "flag" argument. setItems slices allItems into pageItems and stamps each
 * tile with its absolute index. The adapter reports add, delete and open actions through
 * ResultListener. A deletion updates both lists and pushes the new HomeListBean to the
 * HomeFragment that MainActivity currently shows.
 */
package com.company.browser.myFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.browser.AddBookMarksActivity;
import com.company.browser.MainActivity;
import com.company.browser.adapter.HomeGridAdapter;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.listener.ResultListener;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.webs.R;

public class MyGridViewFragment extends BaseFragment {
    private MyGridView gridView;
    private HomeGridAdapter adapter;
    private HomeListBean homeList = new HomeListBean();
    /**
     * The full tile list, taken from homeList; setItems and removeItem slice it by page.
     */
    private List<HomeBean> allItems = new ArrayList<>();
    /**
     * The adapter keeps this same list object, so it is always cleared and refilled in place,
     * never replaced.
     */
    private List<HomeBean> pageItems = new ArrayList<>();
    /**
     * Zero-based page index; page n covers absolute indexes n*10 to n*10+9.
     */
    private int currentPage;

    public static MyGridViewFragment newInstance(HomeListBean mAllHomeList, int position) {
        Bundle args = new Bundle();
        args.putSerializable("content", mAllHomeList);
        args.putInt("flag", position);
        MyGridViewFragment fragment = new MyGridViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void bindViews(View view) {
        gridView = (MyGridView) view.findViewById(R.id.home_gridView);
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new HomeGridAdapter(getContext(), homeList, pageItems, new ResultListener() {
            @Override
            public void onAddClick() {
                Intent intent = new Intent(getActivity(), AddBookMarksActivity.class);
                intent.putExtra("backType", "home");
                // AddBookMarksActivity is started for result with request code 1006 and backType
                // "home".
                getActivity().startActivityForResult(intent, 1006);
            }

            @Override
            public void onItemDeleted(int pos, int listPos, boolean delete) {
                try {
                    // The cast happens before any removal, so if the current fragment is not a
                    // HomeFragment the exception is caught and both lists stay unchanged.
                    HomeFragment homeFragment = (HomeFragment) ((MainActivity) getActivity()).currentFragment;
                    removeItem(pos, listPos);
                    homeList.setList(allItems);
                    homeList.setGodelete(delete);
                    adapter.notifyDataSetChanged();
                    homeFragment.updateList(homeList, currentPage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(int editor, String title, String url) {
                ((MainActivity) getActivity()).switchToWebPage(1, url, title);
            }
        });
        gridView.setAdapter(adapter);
    }

    //跟进点击项删除的时候的pos和listPos，在两个数据结构中都删除该数据，并更新页面
    private void removeItem(int pos, int listPos) {
        // Locks on the Context object, so removals from the grid pages serialize on that shared
        // lock.
        synchronized (getContext()) {
            //如果是50项，且最后一项不是添加按钮，加个添加按钮的数据
            if (allItems.size() == 50 && !allItems.get(allItems.size() - 1).isAddPos()) {
                HomeBean homeBean = new HomeBean();
                homeBean.setAddPos(true);
                homeBean.setTitle("add");
                allItems.add(homeBean);
            }

            pageItems.remove(pos);
            allItems.remove(listPos);
            pageItems.clear();
            //读取item的数据
            if (currentPage * 10 < allItems.size()) {
                for (int i = currentPage * 10; i < allItems.size(); i++) {
                    if (i < (currentPage + 1) * 10) {
                        HomeBean item = allItems.get(i);
                        item.setListPos(i);
                        pageItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Requires bindViews to have run already, because adapter is dereferenced without a null
     * check.
     */
    public void setHomeList(HomeListBean homeList) {
        this.homeList = homeList;
        allItems = homeList.getList();
        setItems(allItems);
        adapter.setHomeList(homeList);
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<HomeBean> items) {
        pageItems.clear();
        // For example, page 2 with 25 items takes indexes 20 to 24; a page that starts beyond the
        // list stays empty.
        if (currentPage * 10 < items.size()) {
            for (int i = currentPage * 10; i < items.size(); i++) {
                if (i < (currentPage + 1) * 10) {
                    HomeBean item = items.get(i);
                    item.setListPos(i);
                    pageItems.add(item);
                }
            }
        }
        // adapter is still null on the first call from onCreateView, which runs before bindViews.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_gridview, container, false);
        Bundle args = getArguments();
        if (args != null) {
            homeList = (HomeListBean) args.getSerializable("content");
            allItems = homeList.getList();
            // currentPage must be set before setItems, which slices by it.
            currentPage = args.getInt("flag");

            setItems(allItems);

        }
        // The adapter is built after pageItems is filled, so the grid starts with this page's
        // tiles.
        bindViews(view);
        ThemeHelper.init(getContext());
        return view;
    }

}
