/*
 * Robolectric tests of the web page screen (fragments[1]): loading, progress, title, the bookmark
 * star, back and forward, going home, stored browse history, the menu entries, the error view and
 * the file chooser. Two shadows serve the whole class: HostParams answers parseResult, and
 * HostWebView puts the current entry back after clearHistory and records pauseTimers and
 * resumeTimers in a static flag. Tests reach the page through the search input, then act as the
 * browser engine with visit, which adds a history entry and fires the client callbacks in their
 * order. search and visit also have static forms that take the activity or WebView, so other code
 * can call them without an instance.
 */
package com.company.browser.myFragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.company.browser.AddBookMarksActivity;
import com.company.browser.DownloadListActivity;
import com.company.browser.MainActivity;
import com.company.browser.MyApplication;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.PageitemBean;
import com.company.browser.storage.BrowserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import mobilebrowser.explore.webs.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebPageFragmentTest.HostParams.class, WebPageFragmentTest.HostWebView.class})
public class WebPageFragmentTest {
    // Two local addresses that differ only in their path, so back and forward can be told apart.
    private static final String A = "http://localhost:8080/a", B = "http://localhost:8080/b";

    /** The host WebView's answer to FileChooserParams.parseResult, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class HostParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK gives a one-element array holding the intent's data; any other code gives
            // null, which is what a cancelled chooser receives.
            return resultCode == Activity.RESULT_OK ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * The host's JavaScript timers, which apply to all WebViews and which Robolectric doesn't keep,
     * and its clearHistory, which keeps the current entry where Robolectric's drops it too.
     */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        /**
         * Static because pausing timers applies to every WebView at once; nothing shown resets it
         * between tests.
         */
        static boolean paused;

        @Implementation
        protected void clearHistory() {
            // The current item is taken before super clears everything, then pushed back, so a
            // history of A then B becomes just B.
            WebHistoryItem current = copyBackForwardList().getCurrentItem();
            super.clearHistory();
            if (current != null) {
                pushEntryToHistory(current.getUrl());
            }
        }

        @Implementation
        protected void pauseTimers() {
            paused = true;
        }

        @Implementation
        protected void resumeTimers() {
            paused = false;
        }
    }

    private MainActivity a;
    private WebPageFragment f;
    private WebView web;
    private ShadowWebView sw;

    // Static so that the static search helper can use it too.
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A search from the screen in front, then time past the menu's 500 ms double-tap guard. */
    private void search(String words) {
        if (a == null) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // A search always ends on the web page, so fragments[1], its WebView and that WebView's
        // shadow are cached for the other helpers.
        search(a, words);
        f = (WebPageFragment) a.fragments[1];
        web = view(R.id.webView);
        sw = shadowOf(web);
    }

    static void search(MainActivity a, String words) {
        boolean home = a.currentFragment == a.fragments[0];
        a.currentFragment.getView().findViewById(home ? R.id.goSearch_edt : R.id.search_img).performClick();
        idle(0);
        View s = a.fragments[2].getView();
        ((TextView) s.findViewById(R.id.searchContent_edt)).setText(words);
        s.findViewById(R.id.goSearch_btn).performClick();
        // Also lets any work delayed after the submit run before the test goes on.
        idle(600);
    }

    private void visit(String url) {
        visit(web, url);
    }

    /** The host visits url: a history entry and the page events. */
    static void visit(WebView web, String url) {
        ShadowWebView sw = shadowOf(web);
        // The entry is pushed first, so the back-forward list already ends at url when
        // doUpdateVisitedHistory, onPageStarted and onPageFinished run.
        sw.pushEntryToHistory(url);
        sw.getWebViewClient().doUpdateVisitedHistory(web, url, false);
        sw.getWebViewClient().onPageStarted(web, url, null);
        sw.getWebViewClient().onPageFinished(web, url);
    }

    private <T extends View> T view(int id) {
        return f.getView().findViewById(id);
    }

    /** A tap, then time past the menu's 500 ms double-tap guard. */
    private void click(int id) {
        view(id).performClick();
        idle(600);
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private int resId(Drawable d) {
        // The shadow records which resource a drawable came from, which tells the plain star from
        // the selected one.
        return shadowOf(d).getCreatedFromResId();
    }

    private Map<String, BookHistoryBean> store(String key) {
        // Entries are keyed by page URL; getGroup returns null when nothing was saved under key.
        return BrowserDataStore.getGroup(a, key).getListLinkedmap();
    }

    @Test
    public void loadBookmarkNavigateAndGoHome() {
        search(A);
        assertEquals(A, sw.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        WebViewClient client = sw.getWebViewClient();
        // The same steps as visit, done by hand so the progress bar can be checked between start
        // and finish.
        sw.pushEntryToHistory(A);
        client.doUpdateVisitedHistory(web, A, false);
        client.onPageStarted(web, A, null);
        sw.getWebChromeClient().onProgressChanged(web, 30);
        ProgressBar progress = view(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(30, progress.getProgress());
        // The received title replaces the URL in the page's address field, and the bar hides on
        // finish.
        sw.getWebChromeClient().onReceivedTitle(web, "Page A");
        assertEquals("Page A", ((TextView) view(R.id.web_searchContent_edt)).getText().toString());
        client.onPageFinished(web, A);
        assertEquals(View.GONE, progress.getVisibility());

        ImageView star = view(R.id.sendBookmarks_img);
        click(R.id.sendBookmarks_img);
        assertEquals(a.getString(R.string.toast_bookmark_added), toast());
        assertEquals(R.drawable.add_selected, resId(star.getDrawable()));
        assertEquals("http://localhost:8080", store("BookMarks").get(A).getHostUrlIcon());
        click(R.id.sendBookmarks_img);
        assertEquals(a.getString(R.string.toast_bookmark_deleted), toast());
        assertEquals(R.drawable.add, resId(star.getDrawable()));
        assertTrue(store("BookMarks").isEmpty());
        // A third tap adds A again, so A is bookmarked when history is written on the way home.
        click(R.id.sendBookmarks_img);

        visit(B);
        click(R.id.page_goBack);
        assertEquals(A, web.getUrl());
        click(R.id.page_goForward);
        assertEquals(B, web.getUrl());
        // Going home writes the browse history: one entry per URL, with the bookmark flag only on
        // A.
        click(R.id.home_layout);
        assertSame(a.fragments[0], a.currentFragment);
        Map<String, BookHistoryBean> history = store("HistoryBrowse");
        assertEquals(2, history.size());
        assertTrue(history.get(A).isBookMarks());
        assertFalse(history.get(B).isBookMarks());
        // The first saved page is B, whose title is B because it never received one.
        PageitemBean page = ((MyApplication) a.getApplication()).getPageList().getList().get(0);
        assertEquals(B, page.getUrl());
        assertEquals(B, page.getTitle());
        assertNotNull(page.getPageView());
    }

    @Test
    public void historyKeepsEachUrlOnceWithItsNewestTime() {
        search(A);
        // A is visited in two sessions; history still keeps one A, with a time newer than B's.
        visit(A);
        visit(B);
        click(R.id.home_layout);
        search(A);
        visit(A);
        // Back with no entry to go back to leaves the web page for home.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertSame(a.fragments[0], a.currentFragment);
        Map<String, BookHistoryBean> history = store("HistoryBrowse");
        assertEquals(2, history.size());
        assertTrue(Long.parseLong(history.get(A).getDataTime()) > Long.parseLong(history.get(B).getDataTime()));

        // back with no entry paused the timers; a page reached by a link after going back is kept
        search(B);
        // The new search resumed the timers that the earlier back paused.
        assertFalse(HostWebView.paused);
        visit(A);
        visit(B);
        visit(A + "/c");
        click(R.id.menu_layout);
        click(R.id.page_goBack);
        // After each goBack the engine's history update is fired by hand with the URL reached.
        sw.getWebViewClient().doUpdateVisitedHistory(web, B, false);
        click(R.id.page_goBack);
        sw.getWebViewClient().doUpdateVisitedHistory(web, A, false);
        // A link followed after going back twice must still be stored in history.
        visit(A + "/d");
        click(R.id.home_layout);
        assertTrue(store("HistoryBrowse").containsKey(A + "/d"));
    }

    @Test
    public void builtInBookmarkOnlyShowsSelected() {
        // For this built-in bookmark the star only shows selected: nothing is stored and no toast
        // appears.
        search("https://www.bbc.com/");
        visit("https://www.bbc.com/");
        click(R.id.sendBookmarks_img);
        assertEquals(R.drawable.add_selected, resId(((ImageView) view(R.id.sendBookmarks_img)).getDrawable()));
        assertNull(BrowserDataStore.getGroup(a, "BookMarks"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void menuEntries() {
        search("example.com");
        assertEquals("http://example.com", sw.getLastLoadedUrl());
        click(R.id.menu_layout);
        // Refresh closes the menu; before any page has been visited it reloads nothing and leaves
        // the last loaded URL as it was.
        f.menuPopup.getContentView().findViewById(R.id.goRefresh).performClick();
        assertFalse(f.menuPopup.isShowing());
        assertEquals(0, sw.getReloadInvocations());
        assertEquals("http://example.com", sw.getLastLoadedUrl());
        visit("http://example.com/");
        click(R.id.menu_layout);
        // Once a page has been visited, refresh reloads it once.
        f.menuPopup.getContentView().findViewById(R.id.goRefresh).performClick();
        assertEquals(1, sw.getReloadInvocations());

        click(R.id.menu_layout);
        f.menuPopup.getContentView().findViewById(R.id.goAddMark).performClick();
        assertEquals(AddBookMarksActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.menu_layout);
        f.menuPopup.getContentView().findViewById(R.id.goBookMarks).performClick();
        Intent chosen = new Intent().putExtra("title", "B").putExtra("webUrl", B).putExtra("addnew", true);
        // Answers the bookmark list with result code 1002 and extras for title, webUrl and addnew;
        // the page then loads B.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1002, chosen);
        assertEquals(B, sw.getLastLoadedUrl());

        click(R.id.menu_layout);
        f.menuPopup.getContentView().findViewById(R.id.goDown).performClick();
        // Download first asks for read and write storage.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Cleared so that the next started activity must come from the permission result: request
        // code 1 with both permissions granted (0) opens the download list.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a.getApplication()).grantPermissions(storage);
        a.onRequestPermissionsResult(1, storage, new int[]{0, 0});
        assertEquals(DownloadListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsErrorViewUntilNextLoad() throws InterruptedException {
        search(A);
        ImageView gif = view(R.id.gifView);
        ConnectivityManager manager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // With no active network, an error hides the WebView and shows the gif view.
        network.setActiveNetworkInfo(null);
        sw.getWebViewClient().onReceivedError(web, -2, "failed", A);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, gif.getVisibility());
        // The GIF arrives off the main thread, so the loop sleeps in real time and runs the
        // looper, giving up after 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && gif.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        // The next page start brings the WebView back and hides the error view.
        sw.getWebViewClient().onPageStarted(web, A, null);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, gif.getVisibility());

        // With a network, the same error shows the net404 image instead of the GIF.
        network.setActiveNetworkInfo(online);
        sw.getWebViewClient().onReceivedError(web, -2, "failed", A);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(R.drawable.net404, resId(gif.getDrawable()));
    }

    @Test
    public void fileChooserGetsItsAnswer() {
        search(A);
        // A one-slot holder, because the anonymous callback can only write through a final
        // reference.
        final Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        };
        Uri file = Uri.parse("content://files/1");
        // With null params the chooser is still accepted; the OK result reaches the callback
        // through HostParams.parseResult.
        assertTrue(sw.getWebChromeClient().onShowFileChooser(web, callback, null));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, answer[0][0]);
        sw.getWebChromeClient().onShowFileChooser(web, callback, null);
        // A cancelled chooser delivers null, overwriting the earlier answer.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }
}
