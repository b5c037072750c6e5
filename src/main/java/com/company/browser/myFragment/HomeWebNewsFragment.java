/*
 * Shows one news page in a NestedScrollWebView, picking the URL from a string-array resource
 * chosen by the current theme and indexed by the value passed to newInstance. onCreateView
 * resolves the list and the index, then startLoading configures the WebView and loads the page.
 * Link taps are handed to MainActivity.switchToSearch instead of loading in place. The WebView is
 * paused and resumed with the fragment and destroyed in onDestroy.
 */
package com.company.browser.myFragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.company.browser.MainActivity;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.utils.ActivityUtils;
import com.company.browser.view.NestedScrollWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.webs.R;

public class HomeWebNewsFragment extends BaseFragment {
    private View rootView;
    private NestedScrollWebView webView;
    /**
     * Index into newsUrls, read from the "flag" argument; it defaults to 0.
     */
    private int newsId = 0;
    private List<String> newsUrls = new ArrayList<>();

    /**
     * Convenience overload that always passes opening as true.
     */
    public static HomeWebNewsFragment newInstance(String content, int index) {
        return newInstance(content, index, true);
    }

    /**
     * Stores the index under "flag" and opening under "opening"; this class reads only "flag".
     */
    public static HomeWebNewsFragment newInstance(String content, int index, boolean opening) {
        Bundle args = new Bundle();
        args.putInt("flag", index);
        args.putBoolean("opening", opening);
        HomeWebNewsFragment fragment = new HomeWebNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.homewebnews_fragment, container, false);
        // A theme of 0 selects news_url and a theme of 1 selects news_url1; the chosen array must
        // hold an entry at newsId.
        int theme = ThemeHelper.getTheme(getContext());
        if (theme == 0) {
            newsUrls = Arrays.asList(getResources().getStringArray(R.array.news_url));
        } else if (theme == 1) {
            newsUrls = Arrays.asList(getResources().getStringArray(R.array.news_url1));
        }
        Bundle args = getArguments();
        if (args != null) {
            newsId = args.getInt("flag");
        }
        findViews();
        // Runs after findViews because loading needs the webView field.
        startLoading();
        ThemeHelper.init(getContext());
        return rootView;
    }

    private void findViews() {
        webView = rootView.findViewById(R.id.webView1);
    }

    private void startLoading() {
        loadCurrentUrl();
    }

    /**
     * Sets up JavaScript, DOM storage, caching, images and both clients; it must run before the
     * first loadUrl so they apply to that page.
     */
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();

// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //去掉滚动条，好看些
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //去掉滚动条，好看些
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //如果页面中链接，如果希望点击链接继续在当前browser中响应，
        // 而不是新开Android的系统browser中响应该链接，必须覆盖webview的WebViewClient对象
        webView.requestFocus();
        //设置字体大小 默认16
        webView.getSettings().setDefaultFontSize(16);
        //设置单列文本的默认字体大小 默认13
        webView.getSettings().setDefaultFixedFontSize(13);
        //设置是否加载图像
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // From Lollipop on, this mode lets an HTTPS page load HTTP sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            //4.4.4以上图片才能显示，4.4.4一下打开就不显示图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.getSettings().setLoadsImagesAutomatically(true);
        else
            webView.getSettings().setLoadsImagesAutomatically(false);
        // Plugin support is switched on for Froyo and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Below KitKat, images start disabled; turning them on here loads them only after
                // the page itself has finished.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // ActivityUtils.isSslErrorAllowed decides whether the page continues despite the
                // certificate error (proceed) or stops (cancel).
                if (ActivityUtils.isSslErrorAllowed(getContext())) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-null extra in the hit-test result means the navigation followed a touch on
                // a link or image; in that case the URL goes to MainActivity and true stops the
                // WebView loading it itself.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result != null && result.getExtra() != null) {
                    ((MainActivity) getActivity()).switchToSearch(1, url);
                    return true;
                }
                // Navigations with no touch target, such as redirects, stay inside this WebView.
                return false;
            }
        });
        // Every callback only calls super, so progress, titles and icons are not used here.
        webView.setWebChromeClient(new WebChromeClient() {
            //加载进度回调
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);

            }
        });
    }

    /**
     * Configuration happens on every load, just before the URL at newsId is requested.
     */
    private void loadCurrentUrl() {
        configureWebView();
        //加载url
        webView.loadUrl(newsUrls.get(newsId));

    }

    /**
     * Reloads whatever page the WebView currently shows, which may differ from the original news
     * URL.
     */
    public void reloadPage() {
        webView.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy; webView must not be used after this point.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 当Activity转入后台时，调用Webview内核的onPause()挂起WebView内核所有的活动，
        // 性能方面的优化，防止切换后台还有图片下载现象
        try {
            // WebView.onPause is looked up by name at runtime, pausing page activity while the
            // fragment is in the background; any failure is printed and ignored.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reverses the pause; this catches only the three reflection exceptions, while onPause
            // catches every Exception.
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
