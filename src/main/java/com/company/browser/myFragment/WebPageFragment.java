/*
 * Runs one browser page in a WebView. It loads typed addresses, search terms or links passed in by
 * MainActivity, toggles bookmarks in the "BookMarks" group and saves a snapshot of the page as the
 * first entry of the application's tab list. It also copies the WebView's back and forward entries
 * into the stored "HistoryBrowse" group. The WebView clients and recordHistory share the flags
 * needHistoryUpdate, goingBack and clearHistoryOnCommit, along with historyIndex, so that each
 * pass records only entries not yet saved. Views must be found and listeners bound in onCreateView
 * before handleArguments reads the launch arguments in onActivityCreated, and again each time the
 * page is shown. Downloads go to DownloadService once BaseActivity confirms permission, and
 * uploads use a chooser whose result comes back under request code 1009.
 */
package com.company.browser.myFragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.company.browser.AddBookMarksActivity;
import com.company.browser.BaseActivity;
import com.company.browser.BookMarks_HistroyActivity;
import com.company.browser.DownloadListActivity;
import com.company.browser.MainActivity;
import com.company.browser.MyApplication;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.bean.PageListBean;
import com.company.browser.bean.PageitemBean;
import com.company.browser.bean.WebHistoryBean;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.listener.ConfirmListener;
import com.company.browser.listener.MenuListener;
import com.company.browser.popup.MenuPopup;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.service.DownloadService;
import com.company.browser.utils.ActivityUtils;
import com.company.browser.utils.FileUtils;
import com.company.browser.utils.NetworkUtils;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.CustomToast;
import com.company.browser.view.MyWebChromeClient;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.webs.R;

/**
 * 网页主页
 */
public class WebPageFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout webPageLayout,pageLayout,menuLayout,homeLayout,pageGoBackLayout,pageGoForwardLayout;
    private ImageView sendBookmarksImage,searchImage,gifView;
    private EditText searchEdit;
    private TextView pageNumText;
    private ProgressBar progressBar;
    private WebView webView;
    private View rootView;

    //用于文件上传
    private ValueCallback<Uri> fileCallback;
    /**
     * Only one of the two upload callbacks is set per chooser request: the Uri[] form comes from
     * onShowFileChooser and the single-Uri form from the openFileChooser overloads. Each is set
     * back to null once it has been answered.
     */
    private ValueCallback<Uri[]> fileCallbacks;

    //是否新建
    private boolean addNew = false;
    /**
     * Read from the "isRefresh" argument; when false, handleArguments returns at once, so no URL
     * is loaded and the page count is not refreshed.
     */
    private boolean refreshEnabled = true;

    //标识是否需要更新历史浏览列表
    private boolean needHistoryUpdate = true;

    /**
     * Touch icon URLs keyed by the page URL current when the icon arrives; onClick copies the
     * matching one into a new bookmark.
     */
    private Map<String,String> touchIconUrls = new HashMap<>();
    /**
     * Favicons keyed by the page URL that was current when onReceivedIcon fired.
     */
    private Map<String, Bitmap> icons = new HashMap<>();

    /**
     * Shows the bar and raises any value below 10 to 10, so a reported progress of 3 draws as 10;
     * onProgressChanged hides the bar again at 100.
     */
    private void setProgress(int progress){
        progressBar.setVisibility(View.VISIBLE);
        if (progress<10){
            progress = 10;
        }
        progressBar.setProgress(progress);
    }

    //是否正在前进或后退
    private boolean goingBack = false;
    //新加载的页面进入历史后清空历史记录
    private boolean clearHistoryOnCommit = false;

    /**
     * Kept so that a new tap dismisses the previous popup before building another, leaving one
     * menu on screen from this method.
     */
    MenuPopup menuPopup;
    private void showMenu(View v){
        if (menuPopup!=null){
            menuPopup.dismiss();
        }
        menuPopup = new MenuPopup(getActivity(), new MenuListener() {
            @Override
            public void onAddMark() {
                Intent intent = new Intent(getActivity(), AddBookMarksActivity.class);
                startActivity(intent);
            }

            @Override
            public void onBookmarks() {
                // The current page is saved into the tab list before leaving, so the bookmarks
                // screen (request 1001) returns to a list that holds this tab.
                saveCurrentPage();
                addNew = false;
                Intent intent = new Intent(getActivity(), BookMarks_HistroyActivity.class);
                intent.putExtra("isGoLoad",true);
                startActivityForResult(intent,1001);
            }

            // The confirm listener is assigned before requestPermission is called; onConfirm opens
            // the download list and onCancel does nothing.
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

            // When backList holds a pending entry (for example the failing URL stored by
            // onReceivedError), refresh reloads that URL through loadUrlAndRecord, which also
            // resets the history flags; otherwise the WebView simply reloads its current page.
            @Override
            public void onRefresh() {
                webView.stopLoading();
                if (backList.size()<=0){
                    webView.reload();
                }else {
                    loadUrlAndRecord(backList.get(0).getHomeUrl());
                }
            }
        });

        menuPopup.showAtBottom(v);
    }

    /**
     * Must run after rootView is inflated and before bindListeners, since every later method uses
     * these fields without a null check.
     */
    private void findViews(){
        webPageLayout = (RelativeLayout) rootView.findViewById(R.id.webPage_layout);

        pageLayout = (RelativeLayout) rootView.findViewById(R.id.page_layout);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.menu_layout);
        homeLayout = (RelativeLayout) rootView.findViewById(R.id.home_layout);
        pageGoBackLayout = (RelativeLayout) rootView.findViewById(R.id.page_goBack);
        pageGoForwardLayout = (RelativeLayout) rootView.findViewById(R.id.page_goForward);

        pageNumText = (TextView) rootView.findViewById(R.id.pageNum_tv);
        sendBookmarksImage = (ImageView) rootView.findViewById(R.id.sendBookmarks_img);
        searchImage = (ImageView) rootView.findViewById(R.id.search_img);

        searchEdit = (EditText) rootView.findViewById(R.id.web_searchContent_edt);

        gifView = (ImageView) rootView.findViewById(R.id.gifView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        webView = (WebView) rootView.findViewById(R.id.webView);

    }
    /**
     * Time of the last menu opening, used to ignore menu taps that come within 500 ms of it.
     */
    long lastClickTime = 0;

    /**
     * saveCurrentPage captures a snapshot only while this is true; navigation sets it and a
     * successful save clears it.
     */
    boolean needSnapshot = true;
    /**
     * Starts a fresh session for a URL the user chose: it stops the current load, marks history
     * and snapshot as stale and resets the bookmark icon. It then replaces backList with one entry
     * for the URL, titled with the search box text, so that refresh, bookmarking and snapshots can
     * use it before the WebView reports the new page.
     */
    private void loadUrlAndRecord(String url){

        webView.stopLoading();
        needSnapshot = true;
        needHistoryUpdate = true;
        goingBack = false;
        sendBookmarksImage.setImageResource(R.drawable.add);
        webView.loadUrl(url);
        // clearHistory keeps only the current entry, so once the new page is current, canGoBack
        // is false and the back button leaves this screen through goBack. doUpdateVisitedHistory
        // clears it when the new page has replaced the current entry, however long the load takes.
        clearHistoryOnCommit = true;
        setProgress(50);
        // Each write to backList clears it first, so it never holds more than one entry.
        backList.clear();
        WebHistoryBean h = new WebHistoryBean();
        h.setHomeUrl(url);
        if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())){
            h.setTitle(searchEdit.getText().toString());
        }
        backList.add(h);
    }
    private boolean isBookmarkUrl(String hostUrl){
        boolean found = false;
        Resources resources = getResources();
        List<String> bookmarks = new ArrayList<>();
        int type = ThemeHelper.getTheme(getContext());
        if (type==0){
            bookmarks = Arrays.asList(resources.getStringArray(R.array.bookMarks_url));
        }else if (type==1){
            bookmarks = Arrays.asList(resources.getStringArray(R.array.bookMarks_url1));
        }
        for (int i=0;i<bookmarks.size();i++){
            if (hostUrl.equals(bookmarks.get(i))){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Looks the URL up among the stored "Home" entries; with no stored list the result is false.
     */
    private boolean isHomeUrl(String hostUrl){
        boolean found = false;
        HomeListBean homeList = BrowserDataStore.getHomeList(getContext(), "Home");
        if (homeList!=null){
            List<HomeBean> temp = homeList.getList();
            for (int i=0;i<temp.size();i++){
                if (temp.get(i).getHomeUrl().equals(hostUrl)){
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
    /**
     * setupWebView runs first so that the WebView clients are in place before any click can start
     * a load; every clickable view routes to onClick.
     */
    private void bindListeners() {
        setupWebView();
        pageLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        pageGoBackLayout.setOnClickListener(this);
        pageGoForwardLayout.setOnClickListener(this);
        sendBookmarksImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        searchEdit.setOnClickListener(this);

    }
    /**
     * Holds the page being opened while the WebView may still report the previous URL;
     * saveCurrentPage and the bookmark button read it first, and onPageFinished clears it once the
     * WebView's own URL and title are current.
     */
    private List<WebHistoryBean> backList = new ArrayList<>();
    /**
     * Configures the WebView settings and installs the chrome client (progress, title, icons,
     * uploads), the view client (history, bookmark icon, errors) and the download listener.
     */
    private void setupWebView() {
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setDefaultFixedFontSize(13);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setAllowContentAccess(true);
        /**
         * 设置自适应屏幕，两者合用
         */
        // 将图片调整到适合WebView的大小
        webView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持缩放，启用
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // As a browser does: plain-HTTP scripts stay out of secure pages, images still show.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 监听页面加载时
        webView.setWebChromeClient(new MyWebChromeClient() {
            // Each progress tick marks history as stale and copies the current title into the
            // search box, so the box follows the page while it loads.
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                needHistoryUpdate = true;
                searchEdit.setText(webView.getTitle());
                setProgress(newProgress);
                if (newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
                icons.put(webView.getUrl(),bitmap);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                searchEdit.setText(title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView webView, String iconUrl, boolean precomposed) {
                super.onReceivedTouchIconUrl(webView, iconUrl, precomposed);
                touchIconUrls.put(webView.getUrl(),iconUrl);
            }

            // Returning true keeps the upload request open until the stored callback is answered
            // in onFileChooserResult or onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                fileCallbacks = callback;
                WebPageFragment.this.openFileChooser();
                return true;
            }

            // The single-Uri overloads store their callback in fileCallback; all routes open the
            // same chooser under request code 1009.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
                fileCallback = uploadMsgs;
                WebPageFragment.this.openFileChooser();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                fileCallback = valueCallback;
                WebPageFragment.this.openFileChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileCallback = valueCallback;
                WebPageFragment.this.openFileChooser();
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            // Runs after each navigation. A back or forward move consumes goingBack and leaves
            // historyIndex alone.
            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                // Set by back and forward taps so that moves within existing entries do not pull
                // historyIndex down.
                if (goingBack) {
                    goingBack = false;
                } else {
                    // A new page after going back drops the entries ahead, so the next record
                    // starts at it.
                    historyIndex = Math.min(historyIndex, webView.copyBackForwardList().getCurrentIndex());
                }
                if (clearHistoryOnCommit) {
                    clearHistoryOnCommit = false;
                    // The session before is recorded first, because clearing drops its entries.
                    recordHistory();
                    webView.clearHistory();
                    // After clearing, only the current entry remains at index 0, so the next
                    // record starts there.
                    historyIndex = 0;
                }
            }

            @Override
            public void onPageCommitVisible(WebView webView, String url) {
                super.onPageCommitVisible(webView, url);

            }

            // Clears backList because the WebView's URL and title now describe the finished page.
            // The bookmark icon turns selected when the URL is in the stored bookmarks or the
            // built-in list; with no stored bookmark group the icon is left unchanged.
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                searchEdit.setText(webView.getTitle());
                HistoryBrowseGroupBean bookmarkList = BrowserDataStore.getGroup(getContext(), "BookMarks");
                backList.clear();
                progressBar.setVisibility(View.GONE);
                if (bookmarkList!=null){
                    LinkedHashMap<String,BookHistoryBean> bookMarks = bookmarkList.getListLinkedmap();
                    if (bookMarks.containsKey(url)){
                        sendBookmarksImage.setImageResource(R.drawable.add_selected);
                    }else if (isBookmarkUrl(url)){
                        sendBookmarksImage.setImageResource(R.drawable.add_selected);
                    }else {
                        sendBookmarksImage.setImageResource(R.drawable.add);
                    }
                }

            }

            // Brings the WebView back if an earlier error hid it behind the error image, then sets
            // the bookmark icon for the new URL the same way onPageFinished does.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                needHistoryUpdate = true;
                if (WebPageFragment.this.webView.getVisibility()==View.GONE){
                    WebPageFragment.this.webView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                }
                setProgress(50);
                HistoryBrowseGroupBean bookmarkList = BrowserDataStore.getGroup(getContext(), "BookMarks");
                if (bookmarkList!=null){
                    LinkedHashMap<String,BookHistoryBean> bookMarks = bookmarkList.getListLinkedmap();
                    if (bookMarks.containsKey(url)){
                        sendBookmarksImage.setImageResource(R.drawable.add_selected);
                    }else if (isBookmarkUrl(url)){
                        sendBookmarksImage.setImageResource(R.drawable.add_selected);
                    }else {
                        sendBookmarksImage.setImageResource(R.drawable.add);
                    }
                }
            }

            // Stores the failing URL as the pending entry so refresh, bookmarking and snapshots
            // refer to it, then hides the WebView and shows the error image in its place.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                backList.clear();
                WebHistoryBean h = new WebHistoryBean();
                h.setHomeUrl(failingUrl);
                if (webView.getTitle() != null && !TextUtils.isEmpty(webView.getTitle())){
                    h.setTitle(webView.getTitle());
                }
                backList.add(h);
                WebPageFragment.this.webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                showErrorView(true);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书无效时不继续加载
                sslErrorHandler.cancel();
            }

            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                super.onScaleChanged(webView, oldScale, newScale);

            }

            // Delegates the request-based form to the base class unchanged.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // The target URL is kept as the pending entry only when the hit test reports an extra,
            // which the WebView fills in for a touched link or image. Returning false lets the
            // WebView load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                needHistoryUpdate = true;
                needSnapshot = true;
                //页面开始加载，更新进度
                setProgress(50);
                backList.clear();
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result!=null && result.getExtra()!=null){
                    WebHistoryBean h = new WebHistoryBean();
                    h.setHomeUrl(url);
                    if (webView.getTitle() != null && !TextUtils.isEmpty(webView.getTitle())){
                        h.setTitle(webView.getTitle());
                    }
                    backList.add(h);
                }
                return false;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            // The file name and the service start wait in the permission listener, so nothing
            // downloads unless BaseActivity confirms.
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, String mimetype, final long contentLength) {
                ((BaseActivity) getActivity()).permissionListener = new ConfirmListener() {
                    @Override
                    public void onConfirm() {//确认下载
                        // Takes the text after the last "=" in the Content-Disposition header once
                        // quotes are removed. For example, attachment; filename="a.pdf" becomes
                        // a.pdf, while a header without "=" leaves the name empty. A parse failure
                        // also leaves it empty.
                        String fileName="";
                        try {
                            if (!TextUtils.isEmpty(contentDisposition)){
                                String str = contentDisposition.replaceAll("\"","");
                                String[] split = str.split("\\=");
                                if (split.length>1){
                                    fileName = split[split.length-1];
                                }
                                if (!TextUtils.isEmpty(fileName)){
                                    if (fileName.equals(str)){
                                        fileName = "";
                                    }
                                }
                            }

                        }catch (Exception e){
                            fileName="";
                        }

                        // With no usable header name, the name is derived from the URL by
                        // ActivityUtils.getFileName.
                        if (TextUtils.isEmpty(fileName)){
                            fileName = ActivityUtils.getFileName(url);
                        }
                        // The download record uses the name of the File returned by resolveFile
                        // rather than fileName itself. The record id is the current time in
                        // milliseconds as a string.
                        File file = FileUtils.resolveFile(getContext(),ActivityUtils.getDownloadDir(getContext()), fileName);
                        FileInfo fileInfo = new FileInfo(""+System.currentTimeMillis(), url, file.getName(), contentLength,0,"");
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.setAction("ACTION_START");
                        intent.putExtra("fileInfo", fileInfo);
                        getActivity().startService(intent);
                        showToast(getString(R.string.toast_downloading));
                    }

                    @Override
                    public void onCancel() {//取消下载

                    }
                };
                ((BaseActivity) getActivity()).requestPermission();
            }
        });
    }

    /**
     * Runs when the activity is created and each time the fragment is shown again, reading
     * MainActivity's current arguments. The order matters: "isRefresh" false stops everything,
     * "addnew" and "title" are applied next, and then "webUrl" takes precedence over "edtStr".
     */
    private void handleArguments() {
        Bundle args = ((MainActivity) getActivity()).getArgs();
        if (args != null ) {
            String urlTitle="";
            if (args.containsKey("isRefresh")){
                refreshEnabled = args.getBoolean("isRefresh",true);
                if (!refreshEnabled){
                    return;
                }
            }
            if (args.containsKey("addnew")){
                addNew = args.getBoolean("addnew", false);
            }
            if (args.containsKey("title")){
                urlTitle = args.getString("title");
                searchEdit.setText(urlTitle);
            }
            if (args.containsKey("webUrl")) {
                String url = args.getString("webUrl");
                boolean notInHistory = true;
                // With the "history" key, the URL is first looked for among the WebView's back and
                // forward entries and reached by a relative jump. For example, with the current
                // index 3 and a match at index 1, goBackOrForward(-2) is called. The oldest
                // matching entry wins.
                if (args.containsKey("history")){
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    int index = webBackForwardList.getCurrentIndex();
                    for (int i=0;i<webBackForwardList.getSize();i++){
                        String itemUrl = webBackForwardList.getItemAtIndex(i).getUrl();
                        if (itemUrl.equals(url)){
                            webView.goBackOrForward(i - index);
                            notInHistory = false;
                            // One move only: a later offset would start from the entry just reached.
                            break;
                        }
                    }
                }
                // A URL that is not among the WebView's entries starts a new session through
                // loadOrSearch, with the passed title used as search words.
                if (notInHistory){
                    loadOrSearch(url, urlTitle);
                }

            }else if (args.containsKey("edtStr")){
                // Typed text is used both as the address to test and as the search words.
                String str = args.getString("edtStr");
                searchEdit.setText(str);
                loadOrSearch(str, str);
            }
        }
        updatePageCount();
    }

    /**
     * Loads a url with a scheme as it is and an address with a known domain as http://address;
     * anything else searches words.
     */
    private void loadOrSearch(String address, String words) {
        if (ActivityUtils.isUrl(address)){
            loadUrlAndRecord(address);
        }else if (ActivityUtils.isAddress(address) && ThemeHelper.isDomain(address)){
            loadUrlAndRecord("http://"+address);
        }else {
            loadUrlAndRecord(ThemeHelper.getSearchUrl(getContext(),words));
        }
    }

    /**
     * Shows the tab count as the size of the saved page list, plus one while a new tab is pending
     * either here or in MainActivity. For example, 3 saved pages with addNew show "4"; a missing
     * or empty list shows "1".
     */
    private void updatePageCount() {
        PageListBean pageList = ((MyApplication) getActivity().getApplication()).getPageList();
        if (pageList!=null && pageList.getList()!=null && pageList.getList().size()>0) {
            if (addNew || ((MainActivity) getActivity()).addNew){
                pageNumText.setText(""+(pageList.getList().size()+1));
            }else {

                pageNumText.setText(""+pageList.getList().size());
            }

        }else {
            pageNumText.setText("1");
        }

    }

    /**
     * Asks for any openable content type; the pick returns to onActivityResult under request code
     * 1009.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File Browser"), 1009);
    }

    /**
     * Captures the page layout as a bitmap and stores it with its title, URL and host icon as the
     * first item of the application's page list. A pending new tab inserts the item at index 0,
     * while an existing tab replaces index 0. For example, with 2 saved pages a new tab gives 3
     * and an existing tab keeps 2. Any exception is printed and leaves needSnapshot as it was, so
     * the next call tries again.
     */
    public void saveCurrentPage(){
        try {

            if (((MainActivity) getActivity()).addNew){
                needSnapshot = true;
            }else if (addNew){
                needSnapshot = true;
            }
            // A pending new tab forces a capture even when nothing has navigated since the last
            // save.
            if (needSnapshot){
                Bitmap bitmap = FileUtils.captureView(webPageLayout);
                PageListBean pageList = ((MyApplication) getActivity().getApplication()).getPageList();
                String title;
                String url;
                String urlIcon;
                // The pending entry is preferred because the WebView may still report the page
                // being left.
                if (backList.size()>0){
                    url = backList.get(0).getHomeUrl();
                    title = backList.get(0).getTitle();
                    urlIcon = ActivityUtils.getHostIcon(url);
                }else {
                    title = webView.getTitle();
                    url = webView.getUrl();
                    urlIcon = ActivityUtils.getHostIcon(webView.getUrl());
                }
                backList.clear();
                if (pageList!=null && pageList.getList()!=null) {
                    List<PageitemBean> temp = pageList.getList();
                    PageitemBean p = new PageitemBean();
                    p.setPageView(bitmap);
                    p.setPos(1);
                    p.setTitle(title);
                    p.setUrl(url);
                    p.setHostUrlIcon(urlIcon);
                    if (addNew || ((MainActivity) getActivity()).addNew){
                        temp.add(0,p);
                    }else {
                        temp.set(0,p);
                    }

                    pageList.setList(temp);
                } else {
                    pageList = new PageListBean();
                    List<PageitemBean> temp = new ArrayList<PageitemBean>();
                    PageitemBean p = new PageitemBean();
                    p.setPageView(bitmap);
                    p.setPos(1);
                    p.setTitle(title);
                    p.setUrl(url);
                    p.setHostUrlIcon(urlIcon);
                    temp.add(p);
                    pageList.setList(temp);
                }
                // MainActivity's addNew is cleared here, but the local addNew is left for the
                // callers to reset.
                pageNumText.setText(""+pageList.getList().size());
                ((MyApplication) getActivity().getApplication()).setPageList(pageList);
                ((MainActivity) getActivity()).addNew = false;//设置现有标签
                needSnapshot = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only requests under code 1009 are handled. When both callbacks are set, the Uri[] one is
     * answered through parseResult and the single-Uri one is left waiting; the single-Uri callback
     * gets the returned data URI, or null when there is no intent or the result is not OK.
     */
    public void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1009) {
            if (fileCallback == null && fileCallbacks == null) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if ( fileCallbacks != null ){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    fileCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    fileCallbacks = null;
                }
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    public void showToast(String msg){
        CustomToast.showToast(getContext(),msg);
    }

    //历史列表，用于更新历史浏览列表
    private List<WebHistoryBean> historyList = new ArrayList<>();
    private int historyIndex = 0;
    /**
     * Copies WebView entries into the stored "HistoryBrowse" group, but only after something has
     * marked history as stale since the last pass. Entries are gathered oldest first by iterating
     * from the newest and inserting at the front. Once MainActivity's pendingFragmentId is no
     * longer -1, the copy starts at historyIndex rather than at 0. For example, with 5 entries and
     * historyIndex 2, entries 2, 3 and 4 are recorded and historyIndex becomes 4.
     */
    public void recordHistory() {
        //先记录一次用户访问链接的历史记录
        if (needHistoryUpdate){
            historyList.clear();
            needHistoryUpdate = false;
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (((MainActivity)getActivity()).pendingFragmentId!=-1){//非加载首页，有加载浏览链接
                if (webBackForwardList!=null && webBackForwardList.getSize()>0){
                    for (int i=webBackForwardList.getSize()-1;i>=historyIndex;i--){
                        WebHistoryBean h = new WebHistoryBean();
                        h.setHomeUrl(webBackForwardList.getItemAtIndex(i).getUrl());
                        h.setTitle(webBackForwardList.getItemAtIndex(i).getTitle());
                        Bitmap icon = webBackForwardList.getItemAtIndex(i).getFavicon();
                        h.setBitmapIcon(icon);
                        if (historyList.size()<=0){
                            historyList.add(h);
                        }else {
                            historyList.add(0,h);
                        }
                    }
                }
            }else {
                for (int i=webBackForwardList.getSize()-1;i>=0;i--){
                    WebHistoryBean h = new WebHistoryBean();
                    h.setHomeUrl(webBackForwardList.getItemAtIndex(i).getUrl());
                    h.setTitle(webBackForwardList.getItemAtIndex(i).getTitle());
                    Bitmap icon = webBackForwardList.getItemAtIndex(i).getFavicon();
                    h.setBitmapIcon(icon);
                    if (historyList.size()<=0){
                        historyList.add(h);
                    }else {
                        historyList.add(0,h);
                    }
                }
            }
            // The next pass starts at the last recorded entry, so that entry is written again
            // together with any newer ones.
            if (webBackForwardList != null && webBackForwardList.getSize()>0){
                historyIndex = webBackForwardList.getSize()-1;
            }
            HistoryBrowseGroupBean webHistoryList = BrowserDataStore.getGroup(getContext(), "HistoryBrowse");
            HistoryBrowseGroupBean bookmarkList = BrowserDataStore.getGroup(getContext(), "BookMarks");
            // The first pass with pendingFragmentId at -1 records the whole list and then sets it
            // to 0, so later passes use the historyIndex offset.
            if (((MainActivity)getActivity()).pendingFragmentId==-1){
                ((MainActivity)getActivity()).pendingFragmentId=0;
            }
            LinkedHashMap<String ,BookHistoryBean> bookMarks;
            if (bookmarkList!=null){
                bookMarks =  bookmarkList.getListLinkedmap();
            }else {
                bookMarks = new LinkedHashMap<>();
            }
            // When no group is stored yet, the first URL creates a new group and every later URL
            // goes through the branch for an existing group.
            for (int i=0;i<historyList.size();i++){
                String url = historyList.get(i).getHomeUrl();
                String title = historyList.get(i).getTitle();
                BookHistoryBean temp;
                if (webHistoryList!=null){//已经有历史记录
                    LinkedHashMap<String ,BookHistoryBean> listLinkedmap = webHistoryList.getListLinkedmap();
                    // Removing an existing key before putting it again moves the URL to the end of
                    // the LinkedHashMap's insertion order, so a revisited page counts as the
                    // newest.
                    if (listLinkedmap.containsKey(url)){//已经有相同链接
                        listLinkedmap.remove(url);
                    }
                    temp = new BookHistoryBean();
                    temp.setHostUrlIcon(ActivityUtils.getHostIcon(url));
                    temp.setUrl(url);
                    temp.setTitle(title);
                    //判断是否书签链接
                    if (bookMarks.containsKey(url)){
                        temp.setBookMarks(true);
                    }
                    // Adding i+1 to the clock keeps the stamps in order within one pass even in
                    // the same millisecond: three entries recorded at time T get T+1, T+2 and T+3.
                    long time = System.currentTimeMillis()+i+1;
                    temp.setDataTime(""+time);
                    listLinkedmap.put(url,temp);
                    webHistoryList.setListLinkedmap(listLinkedmap);
                }else {
                    webHistoryList = new HistoryBrowseGroupBean();
                    LinkedHashMap<String ,BookHistoryBean> listLinkedmap = new LinkedHashMap<>();
                    temp = new BookHistoryBean();
                    temp.setHostUrlIcon(ActivityUtils.getHostIcon(url));
                    temp.setUrl(url);
                    temp.setTitle(title);
                    //判断是否书签链接
                    if (bookMarks.containsKey(url)){
                        temp.setBookMarks(true);
                    }
                    long time = System.currentTimeMillis()+i+1;
                    temp.setDataTime(""+time);
                    listLinkedmap.put(url,temp);
                    webHistoryList.setListLinkedmap(listLinkedmap);
                }
            }
            BrowserDataStore.saveGroup(getContext(), "HistoryBrowse", webHistoryList);
        }
    }

    /**
     * With no back entry, history is recorded before the WebView is stopped and cleared, because
     * clearing empties the list recordHistory reads. pauseTimers applies to all WebViews in the
     * process, so onHiddenChanged resumes them when the page is shown again.
     */
    public void goBack(){
        if (webView.canGoBack()){
            sendBookmarksImage.setImageResource(R.drawable.add);
            // Marks this move as one within existing entries, so that doUpdateVisitedHistory keeps
            // historyIndex.
            goingBack = true;
            webView.goBack();
        }else {
            recordHistory();
            webView.removeAllViews();
            webView.stopLoading();
            webView.pauseTimers();
            webView.clearHistory();
            webView.clearView();
            Log.e("webHistoryGoBack", "removeAllViews");
            ((MainActivity) getActivity()).switchFragment(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleArguments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                onFileChooserResult(requestCode, resultCode, data);
                break;
            case Activity.RESULT_CANCELED:
                if (resultCode == Activity.RESULT_CANCELED && requestCode == 1009) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

                    if (fileCallback!= null) {
                        fileCallback.onReceiveValue(result);
                    }
                    fileCallback = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileCallbacks != null) {
                        fileCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    }
                    fileCallbacks = null;
                }
                break;
            case 1002:
                Bundle s = data.getExtras();
                if (s != null){
                    if (s.containsKey("addnew")){
                        addNew = s.getBoolean("addnew", false);
                    }
                    if (s.containsKey("title")){
                        searchEdit.setText(s.getString("title"));
                    }
                    if (s.containsKey("webUrl")){
                        loadOrSearch(s.getString("webUrl"), s.getString("title",""));
                    }else if (s.containsKey("edtStr")){
                        String str = s.getString("edtStr");
                        searchEdit.setText(str);
                        loadOrSearch(str, str);
                    }
                }
                updatePageCount();
                break;
            default:
                break;

        }

    }

    @Override
    public void onClick(View view) {
        String url,title;
        switch (view.getId()) {
            // The pending entry is preferred over the WebView's URL, for the same reason as in
            // saveCurrentPage.
            case R.id.sendBookmarks_img:
                if (backList.size()>0){
                    url = backList.get(0).getHomeUrl();
                    title = backList.get(0).getTitle();
                }else {
                    url = webView.getUrl();
                    title = webView.getTitle();
                }
                // A built-in bookmark URL only shows the selected icon and is never stored or
                // removed; any other URL is toggled in the stored "BookMarks" group.
                if (isBookmarkUrl(url)){
                    sendBookmarksImage.setImageResource(R.drawable.add_selected);
                }else {
                    HistoryBrowseGroupBean bookmarkList = BrowserDataStore.getGroup(getContext(), "BookMarks");
                    LinkedHashMap<String ,BookHistoryBean> listLinkedmap;
                    if (bookmarkList==null){
                        bookmarkList = new HistoryBrowseGroupBean();
                        listLinkedmap = new LinkedHashMap<>();
                    }else {
                        listLinkedmap = bookmarkList.getListLinkedmap();
                    }
                    String msg;
                    // An existing key is removed, giving the deleted message and the plain icon; a
                    // missing key is added with a fresh timestamp, giving the added message and
                    // the selected icon.
                    if (listLinkedmap.containsKey(url)){
                        msg = getString(R.string.toast_bookmark_deleted);
                        sendBookmarksImage.setImageResource(R.drawable.add);
                        listLinkedmap.remove(url);
                    }else {
                        msg = getString(R.string.toast_bookmark_added);
                        sendBookmarksImage.setImageResource(R.drawable.add_selected);
                        BookHistoryBean temp = new BookHistoryBean();
                        temp.setUrl(url);
                        temp.setTitle(title);
                        // The touch icon is known only if the page reported one while it was the
                        // WebView's current URL.
                        if (touchIconUrls.containsKey(url)){
                            temp.setUrlIcon(touchIconUrls.get(url));
                        }
                        temp.setHostUrlIcon(ActivityUtils.getHostIcon(url));
                        temp.setBookMarks(true);
                        if (isHomeUrl(url)){
                            temp.setHome(true);
                        }
                        temp.setDataTime(""+System.currentTimeMillis());
                        listLinkedmap.put(url,temp);
                    }
                    bookmarkList.setListLinkedmap(listLinkedmap);
                    BrowserDataStore.saveGroup(getContext(), "BookMarks", bookmarkList);
                    showToast(msg);
                }
                break;
            case R.id.search_img:
            case R.id.web_searchContent_edt:
                ((MainActivity) getActivity()).switchFragmentWithBack(2,1,false);
                break;
            case R.id.page_goBack:
                // needSnapshot is set so that the next save captures the page reached after the
                // move.
                needSnapshot = true;
                webView.stopLoading();
                goBack();
                break;
            case R.id.page_goForward:
                needSnapshot = true;
                webView.stopLoading();
                if (webView.canGoForward()){
                    // Forward moves also set goingBack, because the flag only tells
                    // doUpdateVisitedHistory that the move stays within existing entries.
                    goingBack = true;
                    sendBookmarksImage.setImageResource(R.drawable.add);
                    webView.goForward();
                }
                break;
            case R.id.page_layout:
                // The snapshot and history are saved before the page list opens, so the list shows
                // this tab as it is now.
                saveCurrentPage();
                recordHistory();
                addNew = false;
                ((MainActivity) getActivity()).openPageList();
                break;
            case R.id.menu_layout:
                recordHistory();
                // recordHistory runs on every tap, but the menu opens only when more than 500 ms
                // have passed since it last opened.
                if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    showMenu(view);
                }
                break;
            case R.id.home_layout:
                // Saves the tab and records history before switching away, as the page list button
                // does.
                saveCurrentPage();
                recordHistory();
                addNew = false;
                ((MainActivity) getActivity()).switchFragment(0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_search, container, false);

        findViews();
        bindListeners();
        ThemeHelper.init(getContext());
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }
    /**
     * When NetworkUtils reports no connection, the nonet drawable is loaded through Glide as an
     * animated GIF with its source cached on disk; otherwise net404 is set directly.
     */
    private void showErrorView(boolean isShow){
        if (isShow){
            gifView.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isConnected(getContext())){
                Glide.with(getContext())
                        .load(R.drawable.nonet)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(gifView);
            }else {
                gifView.setImageResource(R.drawable.net404);
            }
        }else {
            gifView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            webView.resumeTimers();
            handleArguments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Method pause = webView.getClass().getMethod("onPause");
            pause.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Method resume = webView.getClass().getMethod("onResume");
            resume.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        updatePageCount();
    }
}
