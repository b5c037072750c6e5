/*
 * Shows the browsing history stored under the "HistoryBrowse" key of BrowserDataStore as an
 * ExpandableListView with one group per calendar day, and lets the user open, bookmark, delete or
 * clear entries. loadHistory reads the stored map, sorts it with HistoryTimeComparator, buckets
 * entries by their yyyy-MM-dd day and refills the parallel groups and groupItems lists that are
 * handed to HistoryListAdapter. Each row action goes through the PositionListener callbacks:
 * delete opens a popup and then animates the row out before the store and lists change, and
 * bookmark copies the entry into the "BookMarks" store. Clearing everything runs a layout
 * animation over the visible rows, and clearHistory only acts while the public editing flag is
 * true. onCreateView must run initViews before setupAdapter, because the adapter setup uses
 * historyList and updateEmptyView uses emptyImage.
 */
package com.company.browser.myFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.company.browser.MainActivity;
import com.company.browser.adapter.HistoryListAdapter;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.listener.PositionListener;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.ActivityUtils;
import com.company.browser.utils.HistoryTimeComparator;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.CustomToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.webs.R;

/**
 * 历史浏览
 */
public class HistoryBrowseFragment extends BaseFragment {

    private View rootView;
    private ExpandableListView historyList;
    private ImageView emptyImage;                          // 该类内所有GifView都是使用Glide加载
    /**
     * Made clickable by an empty listener in initViews, so while visible it takes taps meant for
     * the list; shown at the start of the clear animation and hidden again by clearHistory and by
     * reload when the list is empty.
     */
    private TextView slidingTextView;                       // 禁止滑动的textView

    private HistoryListAdapter adapter;
    /**
     * groups and groupItems are kept index-parallel: groupItems.get(i) is the child list of
     * groups.get(i), so every removal must touch both at the same index.
     */
    private List<HistoryBrowseGroupBean> groups = new ArrayList<HistoryBrowseGroupBean>();  //父列表数据
    private List<List<BookHistoryBean>> groupItems = new ArrayList<List<BookHistoryBean>>();
    /**
     * clearHistory does nothing unless this is true; within this class it is only ever set back to
     * false.
     */
    public boolean editing = false;                         // 是否正在清除历史记录

    /**
     * Counts finished per-row animations in playListAnimation and is reset to 0 once the count
     * reaches the number of visible rows.
     */
    private int animatedItems = 0;                          // 记录已完成动画的item数目

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.historybrowse_fragment, container, false);
        initViews();
        setupAdapter();

        ThemeHelper.init(getContext());

        return rootView;
    }

    /**
     * 条目右侧的删除按钮点击时，显示一个PopupWindow
     * @param anchorView
     * 若要将 PopupWindow 显示为向下展开的样式，请使用 showAsDropDown()
     * 。您可以通过指定锚点视图或其所在的根视图，来判断弹出式窗口。
     * 您也可以将可选的 x 和 y 坐标传递给要以与那些点相比较的方式定位弹出式窗口。
     * 在这种情况下，只在定义边框区时，系统才对这些坐标起作用。
     * 乍一看这可能会看起来行为不一致，但在您锚定工具栏内的弹出式窗口时，
     * 它却便于防止弹出式窗口扩展到工具栏之外。
     */
    private void showDeletePopup(View anchorView, int groupPos, int childPos){
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_historydelete, null);
        Button deleteBtn = (Button) contentView.findViewById(R.id.historyDelete_btn);
        final PopupWindow popWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measures with UNSPECIFIED specs so the popup content reports its natural size before it
        // is shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // PopupWindow测量后的宽高
        int popWidth = contentView.getMeasuredWidth();
        int popHeight = contentView.getMeasuredHeight();
        final int[] location = new int[2];

        // 设置PopupWindow弹出窗体的背景
        // 应用的根窗口没有获得焦点，而又处理的每个用户事件。
        // 为了使弹出窗口与触摸事件具有合理的交互，它们必须为空背景。
        // 如果您在运行时设置背景的话，背景要在其属性被读取的 popup.show() 调用之后，才会得到读取。
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true); // 外部是否可点击
        // 控制是否可以获得焦点
        popWindow.setFocusable(true);

        // 获取需要在其上方显示弹出窗口的视图控件的左上角的坐标
        anchorView.getLocationOnScreen(location);

        // 添加按键事件监听
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed only when its slide-out animation ends, so the popup is
                // dismissed right away while the data change follows later.
                removeItemWithAnimation(anchorView, groupPos, childPos);
                popWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        popWindow.showAsDropDown(anchorView, location[0]+anchorView.getWidth()/2, -(anchorView.getHeight()/2));
    }

    /**
     * 判断某网页地址是否是默认书签
     * @param hostUrl
     * @return
     */
    private boolean isDefaultBookmark(String hostUrl){
        boolean result = false;
        Resources resources = getResources();
        List<String> defaultUrls = new ArrayList<String>();
        // Only themes 0 and 1 select a URL array; any other value leaves the list empty, so the
        // method returns false.
        int type = ThemeHelper.getTheme(getContext());
        if(type == 0){
            defaultUrls = Arrays.asList(resources.getStringArray(R.array.bookMarks_url));
        }else if(type == 1){
            defaultUrls = Arrays.asList(resources.getStringArray(R.array.bookMarks_url1));
        }
        for (int n=0; n<defaultUrls.size(); n++){
            // Exact string match, so a URL that differs only by a trailing slash or scheme is not
            // treated as a default bookmark; a null hostUrl throws here.
            if(hostUrl.equals(defaultUrls.get(n))){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 对按下删除按钮的条目执行动画，并且删除该条目以及持久化存储的数据
     */
    private void removeItemWithAnimation(final View deleteView, final int groupPos, final int childPos) {

        final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.historytranslate_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the positions captured when the popup was opened, so they must still point
                // at the same row when the animation finishes.
                List<BookHistoryBean> group = groupItems.get(groupPos);
                HistoryBrowseGroupBean groupBean = BrowserDataStore
                        .getGroup(getContext(), "HistoryBrowse");
                if(groupBean != null) {
                    LinkedHashMap<String, BookHistoryBean> linkedmap = groupBean.getListLinkedmap();
                    if (linkedmap.containsKey(groupItems.get(groupPos).get(childPos).getUrl())) {
                        linkedmap.remove(groupItems.get(groupPos).get(childPos).getUrl());
                        groupBean.setListLinkedmap(linkedmap);
                        // 持久化存储更改的历史记录条目
                        BrowserDataStore.saveGroup(getContext(), "HistoryBrowse", groupBean);
                    }
                }

                // 调整listview
                if (group.size() > 1) {
                    groupItems.get(groupPos).remove(childPos);
                }else {
                    groups.remove(groupPos);
                    groupItems.remove(groupPos);
                    // Checks the expanded state at position groupPos + 1 in the view and collapses
                    // the group now at groupPos when that one is not expanded.
                    if((groupPos + 1) <= groups.size()) {
                        if (!historyList.isGroupExpanded(groupPos +1))
                            historyList.collapseGroup(groupPos);
                    }
                }
                adapter.notifyDataSetChanged();
                // Shows the empty-history image once the last group has been removed.
                updateEmptyView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        deleteView.startAnimation(anim);
    }

    private void initViews(){
        historyList = (ExpandableListView) rootView.findViewById(R.id.bookMarks_list);
        emptyImage = (ImageView) rootView.findViewById(R.id.gifView);
        slidingTextView = (TextView) rootView.findViewById(R.id.bookMarks_list_BanSliding_tv);
        // A null indicator hides the default group arrow.
        historyList.setGroupIndicator(null);                        // 将groupIndicator(组箭头)置为空

        slidingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 判断历史浏览数据是否为空，若为空则显示空的视图图片
     */
    private void updateEmptyView(){
        // groupItems is used as the emptiness test because it always has one entry per group.
        if(groupItems.size() <= 0){
            Glide.with(getContext())
                    .load(R.drawable.history)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)       // 缓存的资源为原始数据
                    .into(emptyImage);
            emptyImage.setVisibility(View.VISIBLE);
        }else {
            emptyImage.setVisibility(View.GONE);
        }
    }

    /**
     * 读取历史浏览数据并处理后，加载到两个集合里面，以后ListView的数据适配器使用
     */
    private void loadHistory(){
        // 首先清空父列表数据
        groups.clear();
        // Both lists are cleared and refilled in place rather than replaced, so this fragment
        // keeps handing the same list objects to the adapter.
        groupItems.clear();
        HistoryBrowseGroupBean groupBean = BrowserDataStore.getGroup(getContext(), "HistoryBrowse");
        int groupCount = -1;                                         // 父列表的计数，从0开始
        LinkedHashMap<String, List<BookHistoryBean>> hashMap = new LinkedHashMap<>();
        if(groupBean != null) {
            LinkedHashMap<String, BookHistoryBean> linkedmap = groupBean.getListLinkedmap();
            List<BookHistoryBean> list = new ArrayList<BookHistoryBean>();

            for (Map.Entry<String, BookHistoryBean> newEntity : linkedmap.entrySet()) {
                BookHistoryBean bean = newEntity.getValue();
                // Copies the stored values in the map's insertion order before sorting.
                list.add(bean);
            }

            // 对记录的list按照日期进行排序
            Collections.sort(list, new HistoryTimeComparator());

            for(int n=0; n<list.size(); n++){
                // getDataTime holds epoch milliseconds as a string, as addBookmark writes it; a
                // non-numeric value would make parseLong throw a NumberFormatException here.
                String day = ActivityUtils.formatDate(Long.parseLong(list.get(n).getDataTime()), "yyyy-MM-dd");
                List<BookHistoryBean> newList = new ArrayList<BookHistoryBean>();
                if(hashMap.containsKey(day)){
                    newList.addAll(hashMap.get(day));
                    newList.add(list.get(n));
                    // Removing and re-inserting the key moves the day to the end of the
                    // LinkedHashMap's order; sorted entries on day A, day B, day A give groups in
                    // the order B, A.
                    hashMap.remove(day);
                    hashMap.put(day, newList);
                }else{
                    newList.add(list.get(n));
                    hashMap.put(day, newList);
                }
            }
            // Each day key becomes one group whose date text is the yyyy-MM-dd string and whose
            // list is a fresh copy of that day's entries.
            for (String key : hashMap.keySet()) {
                groupCount++;
                List<BookHistoryBean> newList = new ArrayList<BookHistoryBean>();
                newList.addAll(hashMap.get(key));
                HistoryBrowseGroupBean bean = new HistoryBrowseGroupBean();
                bean.setList(newList);
                bean.setDateTime(key);
                groups.add(bean);
            }
            for(int i=0; i<groups.size(); i++){
                // Fills groupItems from the groups' own lists so the two stay index-parallel.
                groupItems.add(groups.get(i).getList());
            }
        }

        updateEmptyView();
    }

    /**
     * 为ExpandableListView设置数据适配器
     */
    private void setupAdapter(){
        // Loads the data first so the adapter is built on filled lists.
        loadHistory();
        adapter = new HistoryListAdapter(getActivity(), groups, groupItems,
                new PositionListener() {
            @Override
            public void onBookmarkClick(int groupPosition, int childPosition) {
                showToast(getString(R.string.toast_added_bookamarks));
                // The toast is shown before the checks in addBookmark, so it appears even when the
                // URL is already bookmarked or is a default bookmark.
                addBookmark(groupPosition, childPosition);
                // Also sets the bookmark flag on the stored history entry, so the flag is still
                // there after the next loadHistory.
                markBookmarked(groupPosition, childPosition);
            }

            @Override
            public void onViewClick(View view, int groupPosition, int childPosition) {
                showDeletePopup(view, groupPosition, childPosition);
            }

            @Override
            public void onItemClick(int groupPosition, int childPosition) {
                Bundle bundle = new Bundle();
                bundle.putInt("pagePos", 1);
                bundle.putString("title", groupItems.get(groupPosition).get(childPosition).getTitle());
                bundle.putString("webUrl", groupItems.get(groupPosition).get(childPosition).getUrl());
                bundle.putBoolean("addnew", true);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtras(bundle);
                // Hands the chosen title and URL back to the calling activity with result code
                // 1002 and closes the host activity; pagePos 1 and addnew true travel with it.
                getActivity().setResult(1002, intent);
                getActivity().finish();
            }

            @Override
            public void onPositionRemoved(int groupPosition, int childPosition) {

            }
        });
        historyList.setAdapter(adapter);
        if(groupItems.size() > 0){
            // Only the first group, the one loadHistory puts first, is opened by default.
            historyList.expandGroup(0);
        }
    }

    /**
     * 对ListView的所有Item执行动画，每个item的动画完成时计数+1，全部完成后清空历史记录
     */
    public void playListAnimation(){
        // With nothing to clear, only the editing flag is reset and no animation runs.
        if(groupItems.size() <= 0){
            editing = false;
        }else {
            final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.list_anim_out);
            // setFillAfter keeps rows in their animated-out state until clearHistory empties the
            // list.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(animatedItems == 0){
                        slidingTextView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatedItems++;
                    int firstVisiblePosition = historyList.getFirstVisiblePosition();
                    int lastVisiblePosition = historyList.getLastVisiblePosition();
                    // The clear waits until every visible row has finished; with first visible
                    // position 3 and last 8, it fires on the sixth onAnimationEnd.
                    if(animatedItems == (lastVisiblePosition - firstVisiblePosition + 1)){
                        animatedItems = 0;
                        clearHistory();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            LayoutAnimationController controller = new LayoutAnimationController(anim);
            // Each row starts 0.1 of the animation's duration after the previous one, and
            // ORDER_REVERSE begins with the last row.
            controller.setDelay(0.1f);
            controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
            historyList.setLayoutAnimation(controller);
            historyList.startLayoutAnimation();
        }
    }

    /**
     * 标记子列表项已添加为书签，并持久化存储
     */
    public void markBookmarked(int groupPosition, int childPosition){
        HistoryBrowseGroupBean groupBean = BrowserDataStore.getGroup(getContext(), "HistoryBrowse");
        if(groupBean != null) {
            LinkedHashMap<String, BookHistoryBean> linkedmap = groupBean.getListLinkedmap();
            // Loads the stored map afresh and changes only the entry whose URL matches, leaving
            // the rest untouched; if the URL is no longer stored, nothing is saved.
            if (linkedmap.containsKey(groupItems.get(groupPosition).get(childPosition).getUrl())) {
                BookHistoryBean bean = linkedmap.get(groupItems.get(groupPosition).get(childPosition).getUrl());
                bean.setBookMarks(true);
                linkedmap.put(groupItems.get(groupPosition).get(childPosition).getUrl(), bean);
                groupBean.setListLinkedmap(linkedmap);
                BrowserDataStore.saveGroup(getContext(), "HistoryBrowse", groupBean);
            }
        }
    }



    public void showToast(String msg){
        CustomToast.showToast(getContext(), msg);
    }

    /**
     * 更新所有数据并重新加载listView，使之显示浏览历史的状态
     */
    public void reload(){
        loadHistory();
        if(groupItems.size() > 0) {
            adapter.notifyDataSetChanged();
            historyList.expandGroup(0);
        }else {
            // With no history left, this undoes any clear in progress: it hides the tap-blocking
            // cover, shows the empty image and resets editing.
            slidingTextView.setVisibility(View.GONE);
            groupItems.clear();
            groups.clear();
            adapter.notifyDataSetChanged();
            updateEmptyView();
            editing = false;
        }
    }

    /**
     * 点击添加到书签按钮时，该条历史浏览添加到BookMark数据库中
     * 先作判断，若数据库不存在此条目且不是默认书签，则进行添加书签
     */
    public void addBookmark(int groupPosition, int childPosition){
        HistoryBrowseGroupBean groupBean = BrowserDataStore.getGroup(getContext(), "BookMarks");
        String urlStr = groupItems.get(groupPosition).get(childPosition).getUrl();
        LinkedHashMap<String, BookHistoryBean> linkedmap;
        // A missing "BookMarks" store is started as a new empty group, so the first bookmark
        // creates it.
        if(groupBean == null){
            groupBean = new HistoryBrowseGroupBean();
            linkedmap = new LinkedHashMap<String, BookHistoryBean>();
        }else {
            linkedmap = groupBean.getListLinkedmap();
        }
        // URLs already in the bookmark map or in the theme's default list are skipped, but the
        // group is still saved below either way.
        if(!linkedmap.containsKey(urlStr) && !isDefaultBookmark(urlStr)){
            BookHistoryBean bookMarkBean = new BookHistoryBean();
            bookMarkBean.setUrl(groupItems.get(groupPosition).get(childPosition).getUrl());
            bookMarkBean.setTitle(groupItems.get(groupPosition).get(childPosition).getTitle());
            bookMarkBean.setUrlIcon(groupItems.get(groupPosition).get(childPosition).getUrlIcon());
            bookMarkBean.setHostUrlIcon(groupItems.get(groupPosition).get(childPosition).getHostUrlIcon());
            bookMarkBean.setBookMarks(true);
            // The timestamp is stored as a decimal string of epoch milliseconds, the same format
            // loadHistory parses.
            bookMarkBean.setDataTime(System.currentTimeMillis() + "");
            linkedmap.put(urlStr, bookMarkBean);
        }
        groupBean.setListLinkedmap(linkedmap);
        BrowserDataStore.saveGroup(getContext(), "BookMarks", groupBean);
    }

    /***
     * 清空历史浏览列表，并从数据库中清空
     */
    public void clearHistory(){
        if(editing){
            slidingTextView.setVisibility(View.GONE);
            groupItems.clear();
            groups.clear();
            adapter.notifyDataSetChanged();
            // Saving null under the key clears the persisted history.
            BrowserDataStore.saveGroup(getContext(), "HistoryBrowse", null);
            updateEmptyView();
            editing = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            // Hiding the fragment during a clear finishes it at once; when editing is false, this
            // does nothing.
            clearHistory();
        }else {
            // Showing the fragment again rereads the store, so changes made elsewhere appear.
            loadHistory();
            if(groupItems.size() > 0){
                adapter.notifyDataSetChanged();
                historyList.expandGroup(0);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test2","test2");
    }
}
