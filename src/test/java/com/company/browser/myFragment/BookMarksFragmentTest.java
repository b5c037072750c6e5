/*
 * Robolectric tests of the bookmark tab of BookMarks_HistroyActivity and of the trip back to
 * MainActivity. Each test seeds BrowserDataStore, builds the screen so it reads that data when
 * created, then clicks views in the list and checks the rows, toasts, popups and stored data. The
 * list shows eight built-in rows first, so saved bookmarks start at index 8. The public static
 * helpers are shared with HistoryBrowseFragmentTest. The h1000dp qualifier makes the screen tall
 * enough that every row is laid out as a child of the list.
 */
package com.company.browser.myFragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.browser.BookMarks_HistroyActivity;
import com.company.browser.MainActivity;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.storage.BrowserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BookMarksFragmentTest {
    /**
     * Set by open() or built from an intent that MainActivity started.
     */
    private BookMarks_HistroyActivity screen;

    /**
     * The toast carries a custom view, so its text is read from toast_tv.
     */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * A title of "t" plus the time lets a test tell which of two beans with the same URL was kept.
     */
    public static BookHistoryBean bean(String url, long time) {
        BookHistoryBean b = new BookHistoryBean();
        b.setUrl(url);
        b.setTitle("t" + time);
        b.setDataTime("" + time);
        return b;
    }

    public static void store(Context context, String key, BookHistoryBean... beans) {
        // Keyed by URL with insertion order kept; a repeated URL replaces the earlier bean but
        // keeps its first position.
        LinkedHashMap<String, BookHistoryBean> map = new LinkedHashMap<>();
        for (BookHistoryBean b : beans) {
            map.put(b.getUrl(), b);
        }
        HistoryBrowseGroupBean group = new HistoryBrowseGroupBean();
        group.setListLinkedmap(map);
        // Saved under the key the screen reads, "BookMarks" or "HistoryBrowse".
        BrowserDataStore.save(context, key, group);
    }

    /** MainActivity's "Bookmarks" button, as a user starts the screen. */
    public static ShadowActivity.IntentForResult openFrom(MainActivity main) {
        // The returned intent is what the test builds the screen from, and what it later hands
        // back to main through receiveResult.
        main.findViewById(R.id.home_layout).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void open(BookHistoryBean... saved) {
        store(RuntimeEnvironment.getApplication(), "BookMarks", saved);
        // Stored before the build, because the screen reads the saved list while it is being
        // created.
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class).setup().get();
    }

    private ListView list() {
        // Idles first so that a list change queued by the last click is laid out before its
        // children are read.
        ShadowLooper.idleMainLooper();
        return (ListView) screen.findViewById(R.id.viewFlipper).findViewById(R.id.bookMarks_list);
    }

    private View row(int i, int id) {
        // getChildAt counts laid-out rows only, which is why the screen is made tall.
        return list().getChildAt(i).findViewById(id);
    }

    private String url(int i) {
        return ((TextView) row(i, R.id.bookMarks_url_tv)).getText().toString();
    }

    private boolean selected(int i) {
        // Selection is read from the resource the background drawable was created from.
        return shadowOf(((ImageView) row(i, R.id.select_img)).getBackground()).getCreatedFromResId() == R.drawable.bookmarks_select;
    }

    private boolean editing() {
        // Edit mode is judged by whether the delete bar is visible.
        return screen.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappedBookmarkOpensInTheWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // b is stored before a, yet the screen lists a at 8 and b at 9.
        store(main, "BookMarks", bean("http://b.test/", 2), bean("http://a.test/", 1));
        ShadowActivity.IntentForResult started = openFrom(main);
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class, started.intent).setup().get();
        // Eight built-in rows plus the two saved ones.
        assertEquals(10, list().getCount());
        assertEquals("https://www.google.com/", url(0));
        assertEquals(R.drawable.google, shadowOf(((ImageView) row(0, R.id.url_img)).getDrawable()).getCreatedFromResId());
        assertEquals("http://a.test/", url(8));
        assertEquals("http://b.test/", url(9));
        row(8, R.id.bookMarks_layout).performClick();
        assertEquals(1002, shadowOf(screen).getResultCode());
        // The screen was built apart from main, so its result is handed to main by receiveResult.
        shadowOf(main).receiveResult(started.intent, 1002, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        // fragments[1] is the web page, whose WebView should load the tapped URL.
        WebView web = main.fragments[1].getView().findViewById(R.id.webView);
        assertEquals("http://a.test/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bookmarkWithoutSchemeOpensFromAWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        store(main, "BookMarks", bean("example.org/docs", 1));
        main.switchToWebPage(1, "http://127.0.0.1:9/page", "page");
        // the menu takes taps only a second after the last one
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Opens the web page's menu popup; its goBookMarks item starts the screen for a result.
        main.fragments[1].getView().findViewById(R.id.menu_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.goBookMarks).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class, started.intent).setup().get();
        row(8, R.id.bookMarks_layout).performClick();
        shadowOf(main).receiveResult(started.intent, 1002, shadowOf(screen).getResultIntent());
        WebView web = main.fragments[1].getView().findViewById(R.id.webView);
        assertEquals("http://example.org/docs", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editModeBarKeepsSelectAllBesideTheTabs() {
        // The 360dp width and native graphics give real laid-out widths, so the positions can be
        // compared.
        open(bean("http://a.test/", 1));
        View tabs = (View) screen.findViewById(R.id.bookMarks_layout).getParent();
        View selectAll = screen.findViewById(R.id.select_all_Layout);
        // centred outside edit mode
        assertEquals(((View) tabs.getParent()).getWidth() - tabs.getRight(), tabs.getLeft());
        // A long click on a saved row enters edit mode and shows select-all on the left; the tabs
        // must then sit wholly to its right and still inside their parent.
        row(8, R.id.bookMarks_layout).performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(selectAll.getRight() <= tabs.getLeft());
        assertTrue(tabs.getRight() <= ((View) tabs.getParent()).getWidth());
    }

    @Test
    public void addToHomeHidesTheIconAndStopsAt42() {
        // 41 stored shortcuts leave room for one more; adding a reaches 42, the count the test
        // treats as full.
        storeHome(41);
        open(bean("http://a.test/", 1), bean("http://b.test/", 2));
        // Before the add, b's add-to-home icon is shown.
        assertEquals(View.VISIBLE, row(9, R.id.addToHome_img).getVisibility());
        row(8, R.id.addToHome).performClick();
        assertEquals(screen.getString(R.string.toast_added_navigation), toast());
        List<HomeBean> saved = BrowserDataStore.getHomeList(screen, "Home").getList();
        // The new shortcut is appended at index 41, and the bookmark itself is flagged as added to
        // home.
        assertEquals("http://a.test/", saved.get(41).getHomeUrl());
        assertTrue(BrowserDataStore.getGroup(screen, "BookMarks").getListLinkedmap().get("http://a.test/").isHome());
        // Once the home list is full, both a's icon and b's are hidden.
        assertEquals(View.GONE, row(8, R.id.addToHome_img).getVisibility());
        assertEquals(View.GONE, row(9, R.id.addToHome_img).getVisibility());
        // Clicking b's add area while its icon is hidden must not store a 43rd shortcut.
        row(9, R.id.addToHome).performClick();
        assertEquals(42, BrowserDataStore.getHomeList(screen, "Home").getList().size());
    }

    @Test
    public void editModeDeletesTheSelectedBookmarks() {
        // A history entry for a marked as bookmarked; deleting the bookmark must clear that mark.
        BookHistoryBean visited = bean("http://a.test/", 1);
        visited.setBookMarks(true);
        store(RuntimeEnvironment.getApplication(), "HistoryBrowse", visited);
        open(bean("http://a.test/", 1), bean("http://b.test/", 2), bean("http://c.test/", 3), bean("http://d.test/", 4));
        row(8, R.id.bookMarks_layout).performLongClick();
        assertTrue(editing());
        // Selects a and b, the first two saved rows.
        row(8, R.id.select_Layout).performClick();
        row(9, R.id.select_Layout).performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Spanned text = (Spanned) ((TextView) popup.getContentView().findViewById(R.id.deleteContent_tv)).getText();
        // The confirmation names the count, and only the count is coloured.
        assertEquals("Delete the 2 selected bookmarks?", text.toString());
        Object span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("2", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        popup.getContentView().findViewById(R.id.ok_btn).performClick();
        // Eight built-ins plus c and d; edit mode stays on while saved rows remain.
        assertEquals(10, list().getCount());
        assertEquals("http://c.test/", url(8));
        assertEquals("[http://c.test/, http://d.test/]",
                BrowserDataStore.getGroup(screen, "BookMarks").getListLinkedmap().keySet().toString());
        assertFalse(BrowserDataStore.getGroup(screen, "HistoryBrowse").getListLinkedmap().get("http://a.test/").isBookMarks());
        assertTrue(editing());

        // Select all marks every saved row; cancel then clears both edit mode and the marks.
        screen.findViewById(R.id.select_all_Layout).performClick();
        assertTrue(selected(8) && selected(9));
        screen.findViewById(R.id.cancel_btn).performClick();
        assertFalse(editing() || selected(8));
        row(8, R.id.bookMarks_layout).performLongClick();
        // Back only leaves edit mode, and a key other than back leaves the screen open.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(editing() || screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        row(8, R.id.bookMarks_layout).performLongClick();
        screen.findViewById(R.id.select_all_Layout).performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        // Deleting every saved bookmark leaves the eight built-ins and ends edit mode.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        assertEquals(8, list().getCount());
        assertFalse(editing());
        // a swipe to the history tab leaves edit mode
        open(bean("http://a.test/", 1));
        // A fresh screen over one saved bookmark, put in edit mode before the page changes.
        row(8, R.id.bookMarks_layout).performLongClick();
        ((ViewPager) screen.findViewById(R.id.viewFlipper)).setCurrentItem(1);
        // Moving to the history page ends edit mode and shows the history tab's underline.
        assertFalse(editing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_history_img).getVisibility());
    }

    /** Stores count saved home shortcuts, h0.test to h(count-1).test. */
    public static void storeHome(int count) {
        // Only URLs are set, which is enough for the count and index checks.
        HomeListBean home = new HomeListBean();
        List<HomeBean> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            HomeBean h = new HomeBean();
            h.setHomeUrl("http://h" + i + ".test/");
            entries.add(h);
        }
        home.setList(entries);
        BrowserDataStore.saveHomeList(RuntimeEnvironment.getApplication(), "Home", home);
    }
}
