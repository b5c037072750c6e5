/*
 * Shows the bookmark list. It first adds built-in entries taken from theme-specific string arrays,
 * then user bookmarks read from the "BookMarks" group in BrowserDataStore. The user bookmarks are
 * sorted by BookMarkComparator and flagged as on-home by checking the stored "Home" list. The
 * bookmarks list is shared with BookmarkAdapter, whose callbacks track selectedCount, return a
 * chosen URL to the host through setResult(1002), add a row to the home list (capped at 42
 * entries) or switch the host into edit mode. The host drives selectAll, deleteSelected,
 * getSelectedCount and refresh. Selection, counting and home persistence treat positions 0 to 7 as
 * built-in rows and only act on rows after them.
 */
package com.company.browser.myFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.company.browser.BookMarks_HistroyActivity;
import com.company.browser.MainActivity;
import com.company.browser.adapter.BookmarkAdapter;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.listener.ItemActionListener;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.BookMarkComparator;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.webs.R;

// 网址收藏页面fragment
public class BookMarksFragment extends BaseFragment {

    private View rootView;

    private ListView listView;
    // 网址收藏的适配器
    private BookmarkAdapter adapter;
    // 网址收藏信息类，用于列表绑定
    private List<BookHistoryBean> bookmarks = new ArrayList<>();
    // 首页书签选中数字
    private int selectedCount = 0;

    /**
     * @param position
     * 将网址收藏的内容添加到首页内容表中（HomeListBean bean）
     */
    private synchronized void addToHome(int position) {
        // The read, change and save of the home list happen under this fragment's lock, which only
        // orders this method against other calls to itself.
        HomeListBean bean = BrowserDataStore.getHomeList(getContext(), "Home");
        List<HomeBean> list;
        /**
         * 这里HomeListBean类型的bean代表从缓存数据表“首页”中获取的东西
         *
         * 如果缓存表中无数据，则新建HomeListBean类型的bean，并且创建List<HomeBean> list
         * */
        if (bean == null || bean.getList() == null) {
            // A missing record and a record with a null list both start from an empty list; that
            // empty list always passes the size check below, so the new bean is saved.
            bean = new HomeListBean();
            list = new ArrayList<>();
        }
        /**
         * 如果缓存表中有首页网址数据，则获取其列表
         * */
        else {
            list = bean.getList();
        }
        // 根据选中的列表id得到对应的网址内容
        BookHistoryBean bookHistoryBean = bookmarks.get(position);
        // 新建HomeBean类型的add，用于给bean添加内容
        HomeBean add = new HomeBean();
        add.setTitle(bookHistoryBean.getTitle());
        add.setHomeUrl(bookHistoryBean.getUrl());
        add.setHostUrlIcon(bookHistoryBean.getHostUrlIcon());
        add.setUrlIcon(bookHistoryBean.getUrlIcon());
        // 首页面添加标签数量必须小于42
        if (list.size() < 42) {
            // Only reached when the home list has fewer than 42 entries. A full list makes the
            // whole method do nothing: no toast, no save and no flag change.
            boolean isNew = true;
            // 已存在相同网址则替换
            for (int i = 0; i < list.size(); i++) {
                // Compares URLs by exact string equality. A match overwrites that home entry in
                // place, so the list keeps one entry per URL and does not grow; a stored entry
                // with a null home URL would throw here.
                if (list.get(i).getHomeUrl().equals(bookHistoryBean.getUrl())) {
                    list.set(i, add);
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                list.add(add);
            }
            // Sets the list back on the bean so a bean created above carries it before it is
            // saved.
            bean.setList(list);
            // 弹出Toast提示
            showToast(getString(R.string.toast_added_navigation));
            // 将数据添加到缓存中
            BrowserDataStore.saveHomeList(getContext(), "Home", bean);
            // 并将其标记在书签列表，证明其已经属于首页了
            markHomeInBookMarks(position);

            // 更新首页标记并刷新适配器
            if (list.size() >= 42) {
                // Once the home list reaches 42, every row is flagged on-home, and
                // onAddToHomeClick then skips all of them. This matches the 42 case in
                // loadBookMarks. Example: 41 entries plus a new URL gives 42, so every row flips.
                for (int i = 0; i < bookmarks.size(); i++) {
                    bookmarks.get(i).setHome(true);
                }
            } else {
                bookmarks.get(position).setHome(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param position
     * 在缓存的网址收藏中将该项标记为已添加到首页
     */
    private void markHomeInBookMarks(int position) {
        // 只处理内置书签之后的用户收藏
        if (position > 7) {
            /**
             * 首先从缓存中得到 书签/网址收藏 的内容
             * */
            HistoryBrowseGroupBean item = BrowserDataStore.getGroup(getContext(), "BookMarks");

            // With no stored group, or no entry for this URL, nothing is written. The flag then
            // lives only in the in-memory row set by addToHome, and the next loadBookMarks
            // recomputes it from the home list.
            if (item != null) {
                // 得到网址到收藏内容的映射表
                LinkedHashMap<String, BookHistoryBean> linkedHashMap = item.getListLinkedmap();
                // 列表中包含选中对象
                if (linkedHashMap.containsKey(bookmarks.get(position).getUrl())) {
                    // The stored entry is changed and put back under the same key, so the group
                    // keeps its key order before the whole group is rewritten.
                    BookHistoryBean history = linkedHashMap.get(bookmarks.get(position).getUrl());
                    history.setHome(true);
                    // 将选中对象添加到缓存中
                    linkedHashMap.put(bookmarks.get(position).getUrl(), history);
                    item.setListLinkedmap(linkedHashMap);
                    BrowserDataStore.saveGroup(getContext(), "BookMarks", item);
                }
            }
        }
    }

    /**
     * @param position
     * 清除网址收藏flag信息
     */
    private void clearBookMarkFlag(int position) {
        // 得到缓存信息
        HistoryBrowseGroupBean item = BrowserDataStore.getGroup(getContext(), "HistoryBrowse");
        // Works on the "HistoryBrowse" group, not the bookmark group: it clears the bookmarked
        // flag on the history entry with the same URL. It reads the URL from row position, so it
        // must run before that row is removed.
        if (item == null) {
            return;
        } else {
            // Any exception is printed and swallowed, so a failure here does not stop
            // deleteSelected from removing the row.
            try {
                LinkedHashMap<String, BookHistoryBean> linkedHashMap
                        = item.getListLinkedmap();
                if (linkedHashMap.containsKey(bookmarks.get(position).getUrl())) {
                    BookHistoryBean bookHistoryBean = linkedHashMap
                            .get(bookmarks.get(position).getUrl());
                    bookHistoryBean.setBookMarks(false);
                    linkedHashMap.put(bookmarks.get(position).getUrl(), bookHistoryBean);
                    // 更新对应的缓存信息
                    item.setListLinkedmap(linkedHashMap);
                    BrowserDataStore.saveGroup(getContext(), "HistoryBrowse", item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绑定xml布局
     */
    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.bookMarks_list);
    }

    private void initAdapter() {
        // The adapter gets this fragment's own bookmarks list, so in-place changes to it appear
        // after notifyDataSetChanged.
        adapter = new BookmarkAdapter(getActivity(), bookmarks, new ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                if (position > 7) {
                    if (bookmarks.get(position).isSelect()) {
                        // The count follows the row's current isSelect value. Select-all turns on
                        // only when every row after position 7 is selected; for example, 12 rows
                        // give 4 selectable rows, so the fourth selection sets it.
                        selectedCount++;
                        // 前8项内置书签不可选
                        if (selectedCount == bookmarks.size() - 8) {
                            ((BookMarks_HistroyActivity) getActivity()).setSelectAll(true);
                        } else {
                            ((BookMarks_HistroyActivity) getActivity()).setSelectAll(false);
                        }
                    } else {
                        if (selectedCount >= 0) {
                            selectedCount--;
                        }
                        ((BookMarks_HistroyActivity) getActivity()).setSelectAll(false);
                    }
                }
            }

            @Override
            public void onItemClickDetail(int position, String url, String title) {
                // Hands the URL back to the host as a result instead of starting an activity. The
                // extras carry the title, the URL, pagePos 1 and addnew true.
                Bundle bundle = new Bundle();
                bundle.putInt("pagePos", 1);
                bundle.putString("title", title);
                bundle.putString("webUrl", url);
                bundle.putBoolean("addnew", true);
                Intent openLink = new Intent(getActivity(), MainActivity.class);
                openLink.putExtras(bundle);
                // 返回主页面并新开窗口加载该网址
                getActivity().setResult(1002, openLink);
                // Finishing the host activity is what delivers result code 1002 and these extras
                // to its caller.
                getActivity().finish();
            }

            @Override
            public void onAddToHomeClick(int position) {
                // Rows already flagged on-home are skipped, which covers every built-in row and
                // every row once the home list is full.
                if (!bookmarks.get(position).isHome()) {
                    addToHome(position);
                }
            }

            @Override
            public void onItemLongClickDetail(int position, String url, String title) {
                ((BookMarks_HistroyActivity) getActivity()).setEditMode(true);
            }
        });
        listView.setAdapter(adapter);
    }

    private void loadBookMarks() {
        // Rebuilds the list in place rather than replacing it, because the adapter holds this same
        // list object.
        bookmarks.clear();
        Resources resources = getResources();
        List<String> bm_title = new ArrayList<>();
        List<String> bm_url = new ArrayList<>();
        List<String> bm_hostUrlIcon = new ArrayList<>();
        List<String> bm_UrlIcon = new ArrayList<>();
        // Theme ids 0 and 1 pick different resource arrays. Any other id leaves the four lists
        // empty, so no built-in rows are added.
        int themeID = ThemeHelper.getTheme(getContext());
        if (themeID == 0) {
            String[] bookMarks_title = resources.getStringArray(R.array.bookMarks_title);
            String[] bookMarks_url = resources.getStringArray(R.array.bookMarks_url);
            String[] bookMarks_hostUrlIcon = resources.getStringArray(R.array.bookMarks_hostUrlIcon);
            String[] bookMarks_UrlIcon = resources.getStringArray(R.array.bookMarks_UrlIcon);
            // The four lists are read by the same index below, so each array needs at least as
            // many items as the title array.
            bm_title = Arrays.asList(bookMarks_title);
            bm_url = Arrays.asList(bookMarks_url);
            bm_hostUrlIcon = Arrays.asList(bookMarks_hostUrlIcon);
            bm_UrlIcon = Arrays.asList(bookMarks_UrlIcon);
        } else if (themeID == 1) {
            String[] bookMarks_title = resources.getStringArray(R.array.bookMarks_title1);
            String[] bookMarks_url = resources.getStringArray(R.array.bookMarks_url1);
            String[] bookMarks_hostUrlIcon = resources.getStringArray(R.array.bookMarks_hostUrlIcon1);
            String[] bookMarks_UrlIcon = resources.getStringArray(R.array.bookMarks_UrlIcon1);
            bm_title = Arrays.asList(bookMarks_title);
            bm_url = Arrays.asList(bookMarks_url);
            bm_hostUrlIcon = Arrays.asList(bookMarks_hostUrlIcon);
            bm_UrlIcon = Arrays.asList(bookMarks_UrlIcon);
        }
        /**
         * 添加内置的精选书签
         * */
        for (int i = 0; i < bm_title.size(); i++) {
            // Built-in rows are flagged as both bookmarked and on-home, so the add-to-home action
            // skips them.
            BookHistoryBean bean = new BookHistoryBean();
            bean.setTitle(bm_title.get(i));
            bean.setUrl(bm_url.get(i));
            bean.setHostUrlIcon(bm_hostUrlIcon.get(i));
            bean.setUrlIcon(bm_UrlIcon.get(i));
            bean.setBookMarks(true);
            bean.setHome(true);
            bookmarks.add(bean);
        }
        // 得到缓存信息
        HistoryBrowseGroupBean item = BrowserDataStore.getGroup(getContext(), "BookMarks");
        HomeListBean home = BrowserDataStore.getHomeList(getContext(), "Home");

        // With no stored group, only the built-in rows are shown.
        if (item == null) {
            return;
        } else {
            try {
                LinkedHashMap<String, BookHistoryBean> linkedHashMap
                        = item.getListLinkedmap();
                // 新建List类型的 list 用于提取 linkedHashMap 的数据
                List<BookHistoryBean> list = new ArrayList<>();
                // 将缓存里的东西提取到list，并标记是否已添加到首页
                for (Map.Entry<String, BookHistoryBean> entry : linkedHashMap.entrySet()) {
                    BookHistoryBean bookHistoryBean = entry.getValue();
                    // The on-home flag is recomputed from the current home list only when that
                    // list exists; otherwise the flag loaded from storage is kept as it is.
                    if (home != null && home.getList() != null) {
                        List<HomeBean> homelist = home.getList();
                        bookHistoryBean.setHome(false);
                        // An empty home list leaves the flag false. With 1 to 41 entries, only an
                        // exact URL match sets it. With 42 or more entries, every bookmark is
                        // flagged, matching the cap in addToHome.
                        if (homelist.size() > 0 && homelist.size() < 42) {
                            for (int i = 0; i < homelist.size(); i++) {
                                if (homelist.get(i).getHomeUrl().equals(bookHistoryBean.getUrl())) {
                                    bookHistoryBean.setHome(true);
                                    break;
                                }
                            }
                        } else if (homelist.size() > 0) {
                            bookHistoryBean.setHome(true);
                        }
                    }
                    list.add(bookHistoryBean);
                }
                // 使用Comparator定制排序
                Collections.sort(list, new BookMarkComparator());
                // 最后再将list添加到bookmarks中显示到用户界面上
                bookmarks.addAll(list);
            } catch (Exception e) {
                // An exception anywhere above happens before addAll runs, so no stored bookmark is
                // shown and only the built-in rows remain.
                e.printStackTrace();
            }
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void showToast(String text) {
        CustomToast.showToast(getContext(), text);
    }

    public void selectAll(boolean select, boolean showBox) {
        for (int i = 0; i < bookmarks.size(); i++) {
            // Rows 0 to 7 keep their selection state. With select true, the count becomes the
            // number of rows after position 7; for example, 20 rows give 12.
            if (i > 7) {
                bookmarks.get(i).setSelect(select);
            }
        }
        if (select) {
            selectedCount = bookmarks.size() - 8;
        } else {
            selectedCount = 0;
        }
        // showBox only sets whether the adapter shows selection boxes, independent of the select
        // value.
        adapter.setSelectMode(showBox);
        adapter.notifyDataSetChanged();
    }

    public String deleteSelected() {
        int deletedNumber = 0;
        // The group is read once but saved after each removal, so rows already handled stay
        // deleted in storage even if a later row throws.
        HistoryBrowseGroupBean browseGroup = BrowserDataStore.getGroup(getContext(), "BookMarks");
        // Walks from the end so removing row i does not shift the indices of rows not yet visited.
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).isSelect()) {
                if (browseGroup != null) {
                    try {
                        LinkedHashMap<String, BookHistoryBean> linkedHashMap = browseGroup.getListLinkedmap();
                        if (linkedHashMap.containsKey(bookmarks.get(i).getUrl())) {
                            linkedHashMap.remove(bookmarks.get(i).getUrl());
                            browseGroup.setListLinkedmap(linkedHashMap);
                            BrowserDataStore.saveGroup(getContext(), "BookMarks", browseGroup);
                        }
                        // Runs before bookmarks.remove(i) because it reads the URL from row i, and
                        // it is only reached when a stored group exists.
                        clearBookMarkFlag(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The row leaves the on-screen list even when no stored group exists or the
                // storage update threw.
                bookmarks.remove(i);
                deletedNumber++;
            }
        }
        adapter.notifyDataSetChanged();
        // Subtracts the number removed and clamps at zero. The count is returned as a decimal
        // string, for example "3".
        selectedCount -= deletedNumber;
        if (selectedCount <= 0) {
            selectedCount = 0;
        }
        return "" + deletedNumber;
    }

    public void refresh() {
        // Rebuilds every row from resources and storage; selectedCount is not reset here.
        loadBookMarks();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before initAdapter, which calls setAdapter on the bound list view.
        rootView = inflater.inflate(R.layout.bookhistory_fragment, container, false);

        // 绑定xml文件
        bindViews();
        // 加载网址书签
        loadBookMarks();
        // 初始化适配器
        initAdapter();

        ThemeHelper.init(getContext());
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores only a constant string. The bookmark list and selection count are not saved;
        // onCreateView rebuilds the list.
        outState.putString("test", "test");
    }
}
