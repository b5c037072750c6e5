/*
 * Builds a browser home screen from three parts: a paged grid of bookmark tiles, a tabbed news
 * pager under a collapsible bar, and a bottom bar with page, menu, home and search buttons. The
 * tiles come from theme-dependent resource arrays plus a stored "Home" list, and are split ten per
 * page into MyGridViewFragment pages. All grid pages share the single HomeListBean kept at index 0
 * of homeLists. Before most navigation, the layout is snapshotted into the application's page list
 * at position 0. onCreateView has to run loadBookmarkData before initNews, and setListeners before
 * any rebuildPages call, because the theme and the adapter are set there.
 */
package com.company.browser.myFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.browser.AddBookMarksActivity;
import com.company.browser.BaseActivity;
import com.company.browser.BookMarks_HistroyActivity;
import com.company.browser.DownloadListActivity;
import com.company.browser.MainActivity;
import com.company.browser.MyApplication;
import com.company.browser.adapter.MyHomeVpFragmentAdapter;
import com.company.browser.adapter.MyVpFragmentAdapter;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.bean.PageListBean;
import com.company.browser.bean.PageitemBean;
import com.company.browser.listener.ConfirmListener;
import com.company.browser.listener.MenuListener;
import com.company.browser.popup.MenuPopup;
import com.company.browser.mybehavior.UcNewsBarLayout;
import com.company.browser.mybehavior.UcNewsContentPager;
import com.company.browser.mybehavior.UcNewsTabLayout;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.FileUtils;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.ChildViewPager;
import com.company.browser.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.webs.R;

/**
 * Handles its own bottom-bar clicks through onClick, so one listener object serves every button.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ChildViewPager contentPager;
    private UcNewsBarLayout newsBarLayout;
    private RelativeLayout homeFragmentLayout, searchLayout, pageLayout, menuLayout, homeLayout, topSearchLayout;
    private EditText searchEdit,topSearchEdit;
    private TextView pageNumText;
    private ViewPagerIndicator vpIndicator;
    private LinearLayout indicatorLayout ;
    /**
     * After refreshHomeList this holds exactly one bean at index 0. computePageCount,
     * clearDeleteState and the grid listener all read get(0), so they need refreshHomeList to have
     * run first.
     */
    private List<HomeListBean> homeLists = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so rebuildPages refills it in place and
     * then notifies the adapter rather than swapping lists.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * pageCount is the page count computed from the list; shownPageCount is how many grid
     * fragments were actually built.
     */
    private int pageCount = 0,shownPageCount =0;
    /**
     * Counts real entries before any "add" tile is appended, and is passed to the bookmarks screen
     * as "allSize".
     */
    private int allSize = 0;
    private MyHomeVpFragmentAdapter adapter;
    private MenuPopup popup;
    //首页新闻栏模块
    private UcNewsTabLayout ucNewsTabLayout;
    private UcNewsContentPager newsPager;
    private List<Fragment> newsFragments;

    /**
     * true applies the selected text colour and underline drawable, false the unselected ones.
     * This matches the initial styling done in setupNewsTabs.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean status){
        if (status==true) {
            tab.getCustomView().findViewById(R.id.news_title_tv).setSelected(true);
            TextView titleView= (TextView) tab.getCustomView().findViewById(R.id.news_title_tv);
            ImageView lineView= (ImageView) tab.getCustomView().findViewById(R.id.news_line_img);
            titleView.setTextColor(getResources().getColor(R.color.bookmark_edtColor));
            lineView.setBackgroundResource(R.drawable.news_linebg_style);
        }else{
            tab.getCustomView().findViewById(R.id.news_title_tv).setSelected(status);
            TextView titleView= (TextView) tab.getCustomView().findViewById(R.id.news_title_tv);
            ImageView lineView= (ImageView) tab.getCustomView().findViewById(R.id.news_line_img);
            titleView.setTextColor(getResources().getColor(R.color.bookmark_history));
            lineView.setBackgroundResource(R.drawable.news_linebg_style_white);
        }
    }

    /**
     * topView2_layout holds a second copy of the search bar with the same ids, so it is searched
     * separately. The rootView lookups return the first matching view in the hierarchy.
     */
    private void initViews(){
        searchLayout = rootView.findViewById(R.id.search_layout);
        searchEdit = rootView.findViewById(R.id.goSearch_edt);
        View layout = rootView.findViewById(R.id.topView2_layout);
        topSearchLayout = layout.findViewById(R.id.search_layout);
        topSearchEdit = layout.findViewById(R.id.goSearch_edt);
        pageLayout = rootView.findViewById(R.id.page_layout);
        menuLayout = rootView.findViewById(R.id.menu_layout);
        homeLayout = rootView.findViewById(R.id.home_layout);
        pageNumText = rootView.findViewById(R.id.pageNum_tv);
        contentPager = rootView.findViewById(R.id.childViewPager);
        homeFragmentLayout = rootView.findViewById(R.id.homeFragment_layout);
        indicatorLayout = rootView.findViewById(R.id.indicator_layout);
        newsBarLayout = rootView.findViewById(R.id.news_header_layout);
        newsPager = rootView.findViewById(R.id.news_viewPager);
        ucNewsTabLayout = rootView.findViewById(R.id.news_tabLayout);
    }

    /**
     * Only theme values 0 and 1 load arrays. Any other value leaves these lists as they were,
     * initially empty, so no resource tiles are produced.
     */
    private int newTheme=0;
    List<String> titles = new ArrayList<>();
    List<String> urls = new ArrayList<>();
    List<String> hostUrlIcons = new ArrayList<>();
    List<String> urlIcons = new ArrayList<>();
    /**
     * refreshHomeList reads all four lists by the same index, so each array needs at least as many
     * entries as the title array.
     */
    private void loadBookmarkData(){
        Resources res = getResources();
        newTheme = ThemeHelper.getTheme(getContext());
        if (newTheme == 0) {
            String[] titlesArray = res.getStringArray(R.array.bookMarks_title);
            String[] urlsArray = res.getStringArray(R.array.bookMarks_url);
            String[] hostUrlIconsArray = res.getStringArray(R.array.bookMarks_hostUrlIcon);
            String[] urlIconsArray = res.getStringArray(R.array.bookMarks_UrlIcon);
            titles = Arrays.asList(titlesArray);
            urls = Arrays.asList(urlsArray);
            hostUrlIcons = Arrays.asList(hostUrlIconsArray);
            urlIcons = Arrays.asList(urlIconsArray);
        }else if (newTheme==1){
            String[] titlesArray = res.getStringArray(R.array.bookMarks_title1);
            String[] urlsArray = res.getStringArray(R.array.bookMarks_url1);
            String[] hostUrlIconsArray = res.getStringArray(R.array.bookMarks_hostUrlIcon1);
            String[] urlIconsArray = res.getStringArray(R.array.bookMarks_UrlIcon1);
            titles = Arrays.asList(titlesArray);
            urls = Arrays.asList(urlsArray);
            hostUrlIcons = Arrays.asList(hostUrlIconsArray);
            urlIcons = Arrays.asList(urlIconsArray);
        }
    }

    /**
     * Example: 12 resource tiles plus 3 stored entries gives allSize 15. An add tile makes 16
     * entries, which computePageCount turns into 2 pages.
     */
    private void refreshHomeList(){
        List<HomeBean> beanLists = new ArrayList<>();
        for (int i=0;i<titles.size();i++) {
            HomeBean homeBean = new HomeBean();
            homeBean.setTitle(titles.get(i));
            homeBean.setHomeUrl(urls.get(i));
            homeBean.setHostUrlIcon(hostUrlIcons.get(i));
            homeBean.setUrlIcon(urlIcons.get(i));
            beanLists.add(homeBean);
        }
        HomeListBean homeListBean = BrowserDataStore.getHomeList(getContext(),"Home");
        if (homeListBean!=null){
            beanLists.addAll(homeListBean.getList());
        }
        allSize = beanLists.size();
        // At 50 or more entries no add tile is appended, which caps the grid's add option.
        if (beanLists.size()<50){
            HomeBean addTile = new HomeBean();
            addTile.setAddPos(true);
            addTile.setTitle("add");
            beanLists.add(addTile);
        }
        // Clearing before adding keeps exactly one bean in homeLists, so index 0 always holds the
        // fresh list.
        homeLists.clear();
        HomeListBean homeList = new HomeListBean();
        homeList.setList(beanLists);
        homeLists.add(homeList);
        // Relies on adapter, which setListeners creates; this is why onCreateView runs
        // setListeners before onResume can call this.
        rebuildPages();
    }

    private void setListeners(){

        pageLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        topSearchLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        topSearchEdit.setOnClickListener(this);
        // Wraps the shared fragments list, which rebuildPages later fills.
        adapter = new MyHomeVpFragmentAdapter(getChildFragmentManager(), fragments);
        contentPager.setAdapter(adapter);

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                contentPager.setCurrentItem(position);
                // The cast holds because rebuildPages and updateList only put MyGridViewFragment
                // pages into fragments. Pushing the current bean makes a page built from an older
                // bean show the latest list.
                MyGridViewFragment gridViewFragment = (MyGridViewFragment)adapter.getItem(position);
                gridViewFragment.setHomeList(homeLists.get(0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping the news bar leaves the long-press delete state, just as tapping blank space
        // does.
        newsBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDeleteState();
            }
        });
    }

    private void initNews(){
        setupNewsTabs();
    }

    private List<String> newsTitles = new ArrayList<>();

    /**
     * Theme 0 hides the tab strip but still builds every tab and news fragment from news_marks.
     * Theme 1 shows the strip and uses news_marks1.
     */
    private void setupNewsTabs() {
        if (newTheme == 0) {
            ucNewsTabLayout.setVisibility(View.GONE);
            newsTitles = Arrays.asList(getResources().getStringArray(R.array.news_marks));
        } else if (newTheme == 1) {
            ucNewsTabLayout.setVisibility(View.VISIBLE);
            newsTitles = Arrays.asList(getResources().getStringArray(R.array.news_marks1));
        }
        newsFragments = new ArrayList<>(newsTitles.size());
        for (int i = 0; i < newsTitles.size(); i++) {
            ucNewsTabLayout.addTab(ucNewsTabLayout.newTab());
            String title = newsTitles.get(i);
            TabLayout.Tab tab = ucNewsTabLayout.getTabAt(i);
            tab.setCustomView(R.layout.news_titleitem);
            TextView titleView=(TextView) tab.getCustomView().findViewById(R.id.news_title_tv);
            ImageView lineView=(ImageView) tab.getCustomView().findViewById(R.id.news_line_img);
            titleView.setText(title);
            // Only the first tab starts with the selected style, matching the pager's initial item
            // 0.
            if (i==0) {
                tab.getCustomView().findViewById(R.id.news_title_tv).setSelected(true);
                titleView.setTextColor(getResources().getColor(R.color.bookmark_edtColor));
                lineView.setBackgroundResource(R.drawable.news_linebg_style);
            }else{
                titleView.setTextColor(getResources().getColor(R.color.bookmark_history));
                lineView.setBackgroundResource(R.drawable.news_linebg_style_white);
            }
            HomeWebNewsFragment newsFragment = HomeWebNewsFragment.newInstance(title, i);
            newsFragments.add(newsFragment);
        }
        //设置tabLayout
        ucNewsTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //设置viewPager
        newsPager.setupTabLayout(ucNewsTabLayout);
        // Keeps up to 8 pages alive on each side of the current one, so switching news tabs mostly
        // reuses existing fragments.
        newsPager.setOffscreenPageLimit(8);
        newsPager.setAdapter(new MyVpFragmentAdapter(getChildFragmentManager(), newsFragments));

        newsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                newsPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // While the bar is expanded, the pager jumps back to the first tab without animation and
        // swiping is turned off. Collapsing the bar turns swiping back on.
        newsBarLayout.setBarStateListener(new UcNewsBarLayout.BarStateListener() {
            @Override
            public void onBarCollapsed() {
                newsPager.setPagingEnabled(true);
            }

            @Override
            public void onBarExpanded() {
                newsPager.setCurrentItem(0,false);
                newsPager.setPagingEnabled(false);
            }

            @Override
            public void onBarCollapsing() {

            }

            @Override
            public void onBarExpanding() {

            }
        });

        ucNewsTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab,true);
              // Selecting a tab drives the pager, and updateTabStyle restyles both the old and the
              // new tab.
              newsPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab,false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Computes the ceiling of size/10. Example: 16 entries gives fullMax 1 and modMax 6, so 2
     * pages; 20 gives exactly 2; an empty list gives 0.
     */
    private void computePageCount(){
        int fullMax = homeLists.get(0).getList().size()/10;
        int modMax = homeLists.get(0).getList().size()%10;
        if (modMax==0) {
            pageCount = fullMax;
        }else{
            pageCount = fullMax + 1;
        }
    }
    /*
    根据首页列表重建网格分页
     */
    public void rebuildPages(){
        // Each page fragment gets the same bean plus its page index. The indicator is recreated
        // for the new count and synced to the current item. setOnPageChangeListener installs it
        // apart from the listener added in setListeners, so both keep firing.
        computePageCount();
        shownPageCount = pageCount;
        fragments.clear();
        for (int i = 0; i < shownPageCount; i++) {
            MyGridViewFragment gridViewFragment = MyGridViewFragment.newInstance(homeLists.get(0),i);
            fragments.add(gridViewFragment);
        }
        adapter.notifyDataSetChanged();
        vpIndicator = new ViewPagerIndicator(getContext(), contentPager, indicatorLayout, shownPageCount);
        vpIndicator.onPageSelected(contentPager.getCurrentItem());
        contentPager.setOnPageChangeListener(vpIndicator);
    }

    /**
     * Any earlier popup is dismissed first, so only one menu instance exists at a time. Bookmarks
     * uses request code 1001, the same as the home button.
     */
    public void showMenu(View view){
        if (popup != null) {
            popup.dismiss();
        }
        popup = new MenuPopup(getActivity(), new MenuListener() {
            @Override
            public void onAddMark() {
                Intent intent = new Intent(getActivity(), AddBookMarksActivity.class);
                startActivity(intent);
            }
            @Override
            public void onBookmarks() {
                Intent intent = new Intent(getActivity(), BookMarks_HistroyActivity.class);
                intent.putExtra("isGoLoad", true);
                intent.putExtra("allSize", allSize);
                startActivityForResult(intent, 1001);
            }
            @Override
            public void onDownload() {
                ((BaseActivity) getActivity()).permissionListener = new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                ((BaseActivity) getActivity()).requestPermission();
            }

            @Override
            public void onRefresh() {
                // Reloads the news fragments from index 0 up to the number of page views the pager
                // currently holds as children.
                int count = newsPager.getChildCount();
                for (int i = 0; i < count; i++){
                    HomeWebNewsFragment fragment = (HomeWebNewsFragment)newsFragments.get(i);
                    fragment.reloadPage();
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup resets the window alpha to 1.0, fully opaque.
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        if (!popup.isShowing()) {
            popup.showAtBottom(view);
        }
    }

    /**
     * Locks on the context object while replacing the bean and recounting pages. Pages are rebuilt
     * only when the count shrinks, for example 11 entries down to 10 drops from 2 pages to 1. When
     * the count grows, shownPageCount stays the same until rebuildPages runs.
     */
    public void updateList(HomeListBean homeList,int type){
        synchronized (getContext()) {
            homeLists.set(0, homeList);
            computePageCount();
            if (shownPageCount >pageCount){
                shownPageCount = pageCount;
                fragments.clear();
                for (int i = 0; i < shownPageCount; i++) {
                    MyGridViewFragment gridViewFragment = MyGridViewFragment.newInstance(homeLists.get(0),i);
                    fragments.add(gridViewFragment);
                }
                vpIndicator = new ViewPagerIndicator(getContext(), contentPager, indicatorLayout, shownPageCount);
                vpIndicator.onPageSelected(contentPager.getCurrentItem());
                contentPager.setOnPageChangeListener(vpIndicator);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void updatePageCountLabel(){
        // Shows how many pages the application tracks; a missing or empty list shows "1".
        PageListBean pageListBean = ((MyApplication)getActivity().getApplication()).getPageList();
        if (pageListBean!=null && pageListBean.getList()!=null && pageListBean.getList().size()>0) {
            if (((MainActivity)getActivity()).addNew) {
                pageNumText.setText("" + (pageListBean.getList().size() + 1));//因为换没加进去，需此处加1
            }else{
                pageNumText.setText("" + pageListBean.getList().size());
            }
        }else{
            pageNumText.setText("1");
        }

    }
     /*
    如果是长按状态的话点击空白处需要清除删除状态
     */
    public boolean clearDeleteState(){
        // Returns true whenever the bean was in delete mode. The flag is cleared and the grid
        // refreshed only when the adapter exists.
        HomeListBean listBean = homeLists.get(0);
        boolean isNeedUpdate = false;
        if (listBean.isGodelete()) {
            if (adapter!=null) {
                listBean.setGodelete(false);
                homeLists.set(0, listBean);
                adapter.notifyDataSetChanged();
            }
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }
    /**
     * Starts true and is set false after a capture. capturePage sets it true again only while
     * MainActivity.addNew is set, so repeated clicks reuse the earlier snapshot.
     */
    boolean needsCapture = true;
    public void capturePage(){
        if (((MainActivity)getActivity()).addNew ){
            needsCapture = true;
        }
        if (needsCapture) {
            // The home snapshot always goes to slot 0 with pos 0 and the home title.
            Bitmap bitmap = FileUtils.captureView(homeFragmentLayout);
            PageListBean pageListBean = ((MyApplication) getActivity().getApplication()).getPageList();
            if (pageListBean != null && pageListBean.getList() != null) {
                List<PageitemBean> pageitemBeanList = pageListBean.getList();
                pageListBean.setPos(0);
                pageListBean.setPageView(bitmap);
                pageListBean.setTitle(getString(R.string.home));
                PageitemBean pageitemBean = new PageitemBean();
                pageitemBean.setPageView(bitmap);
                pageitemBean.setPos(0);
                pageitemBean.setTitle(getString(R.string.home));
                // For a new page the snapshot is inserted at the front, shifting existing entries
                // down one slot. Otherwise slot 0 is replaced, or the item is appended if the list
                // is empty.
                if (((MainActivity)getActivity()).addNew) {
                    pageitemBeanList.add(0, pageitemBean);
                }else{
                    if (pageitemBeanList.size()<=0){
                        pageitemBeanList.add( pageitemBean);
                    }else {
                        pageitemBeanList.set(0, pageitemBean);
                    }
                }
                pageListBean.setList(pageitemBeanList);
            } else {
                // With no stored page list, a new one is created holding just the home snapshot.
                pageListBean = new PageListBean();
                pageListBean.setPos(0);
                pageListBean.setPageView(bitmap);
                pageListBean.setTitle(getString(R.string.home));
                List<PageitemBean> pageitemBeanList = new ArrayList<>();
                PageitemBean pageitemBean = new PageitemBean();
                pageitemBean.setPageView(bitmap);
                pageitemBean.setPos(0);
                pageitemBean.setTitle(getString(R.string.home));
                pageitemBeanList.add(pageitemBean);
                pageListBean.setList(pageitemBeanList);
            }
            ((MyApplication) getActivity().getApplication()).setPageList(pageListBean);
            ((MainActivity)getActivity()).addNew = false;
            needsCapture = false;
        }
    }
    long lastMenuClickTime =0L;

    /**
     * Always reports the back press as handled after collapsing the news header.
     */
    public boolean handleBack(){
        refreshNewsHeader();
        return true;
    }

    public void refreshNewsHeader(){
        try {
            // Any exception from reset is printed and swallowed, so a back press never crashes
            // here.
            newsBarLayout.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. 1007 rebuilds the grid, and 1002 forwards the
        // result extras to fragment 1, which needs data to be non-null.
        switch (resultCode){
            case 1007:
                refreshHomeList();
                break;

            case 1002:
                ((MainActivity)getActivity()).switchFragmentWithArgs(1, data.getExtras());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.page_layout:
                // Each of these buttons snapshots the home layout first, so the page list shows
                // the current state.
                capturePage();
                ((MainActivity)getActivity()).openPageList();
                break;
            case R.id.menu_layout:
                capturePage();
                // Ignores menu taps within 1000 ms of the last accepted one, though the snapshot
                // still runs on every tap.
                if (SystemClock.elapsedRealtime() - lastMenuClickTime > 1000) {
                    lastMenuClickTime = SystemClock.elapsedRealtime();
                    showMenu(v);
                }
                break;
            case R.id.home_layout:
                capturePage();
                //跳去收藏夹列表界面
                Intent intent = new Intent(getActivity(), BookMarks_HistroyActivity.class);
                intent.putExtra("isGoLoad", true);
                intent.putExtra("allSize", allSize);
                startActivityForResult(intent, 1001);
                break;
            case R.id.search_layout:
            case R.id.goSearch_edt:
                ((MainActivity)getActivity()).switchFragmentWithBack(2,0,true);
                capturePage();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // loadBookmarkData sets newTheme, which setupNewsTabs reads, and initViews must bind
         // views before setListeners and initNews use them.
         rootView = inflater.inflate(R.layout.home_fragment, container, false);
         loadBookmarkData();
         initViews();
        setListeners();
        initNews();
        ThemeHelper.init(getContext());
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Every time the fragment is shown again, the grid is rebuilt and the page label
        // refreshed. rebuildPages has already made shownPageCount equal to pageCount.
        if (!hidden) {
            refreshHomeList();
            shownPageCount = pageCount;
            updatePageCountLabel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt on each resume, so entries stored while another screen was open
        // appear here.
        refreshHomeList();
        updatePageCountLabel();
    }

}
