/*
 * Exercises the open-page list: PageListActivity started for a result from MainActivity's page
 * count, its rows, adding, choosing and deleting pages, and what MainActivity shows once the
 * result comes back. The page list lives in MyApplication and both activities share it; a test
 * reads it to compare a snapshot bitmap. Each round trip follows Android's order: the caller is
 * paused and stopped, the list finishes, then the caller restarts, receives the result and
 * resumes. Rows are listed newest or most recently chosen first, and the saved shortcuts a and b
 * sit at grid positions 8 and 9, after the built-ins.
 */
package com.company.browser;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.bean.PageitemBean;
import com.company.browser.storage.BrowserDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageListActivityTest {
    /**
     * Loopback URLs whose last letter becomes the shortcut title, a and b.
     */
    private static final String A = "http://127.0.0.1:9/a", B = "http://127.0.0.1:9/b";
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Two shortcuts saved under "Home" (icons on the loopback), then the app starts. */
    @Before
    public void start() {
        // Stored before setup so the home grid reads them at start.
        List<HomeBean> saved = new ArrayList<>();
        for (String url : new String[]{A, B}) {
            HomeBean bean = new HomeBean();
            bean.setTitle(url.substring(url.length() - 1));
            bean.setHomeUrl(url);
            bean.setHostUrlIcon("http://127.0.0.1:9");
            saved.add(bean);
        }
        HomeListBean home = new HomeListBean();
        home.setList(saved);
        BrowserDataStore.saveHomeList(RuntimeEnvironment.getApplication(), "Home", home);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        ShadowLooper.idleMainLooper();
    }

    private View view(int fragment, int id) {
        return activity.fragments[fragment].getView().findViewById(id);
    }

    private void tapShortcut(int pos) {
        ViewPager pager = (ViewPager) view(0, R.id.childViewPager);
        // The grid comes from the pager adapter's first page fragment, the one that holds the
        // shortcuts.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        ((ViewGroup) page.findViewById(R.id.home_gridView)).getChildAt(pos).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the open-page count of fragment 0 or 1; the page list starts as Android would. */
    private PageListActivity openPages(int fragment) {
        // The shown fragment's count view starts the list for a result with request code 1004.
        view(fragment, R.id.page_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1004, started.requestCode);
        main.pause().stop();
        return Robolectric.buildActivity(PageListActivity.class, started.intent).setup().get();
    }

    /** MainActivity comes back (restart, start), gets the page list's result, then resumes. */
    private void returnFrom(PageListActivity pages) {
        // The list must already have finished itself, as a tap or back does; its result code and
        // data are passed on unchanged.
        ShadowActivity shadow = shadowOf(pages);
        assertTrue(pages.isFinishing());
        main.restart();
        // Delivered between restart and resume, as onActivityResult runs before onResume.
        shadowOf(activity).receiveResult(new Intent(activity, PageListActivity.class),
                shadow.getResultCode(), shadow.getResultIntent());
        main.resume();
        ShadowLooper.idleMainLooper();
    }

    private View page(PageListActivity pages, int pos) {
        RecyclerView list = pages.findViewById(R.id.pageList_recyclerView);
        // RecyclerView binds only positions on screen, so it scrolls there first; otherwise
        // findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private String titles(PageListActivity pages) {
        StringBuilder titles = new StringBuilder();
        RecyclerView list = pages.findViewById(R.id.pageList_recyclerView);
        // Reads every row's title in adapter order, each followed by a comma.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.append(((TextView) page(pages, i).findViewById(R.id.pageTitle_tv)).getText()).append(',');
        }
        return titles.toString();
    }

    private String count(int fragment) {
        return ((TextView) view(fragment, R.id.pageNum_tv)).getText().toString();
    }

    /** From home: a new page opens shortcut a, then another new page opens shortcut b. */
    private void openShortcutsAAndBInNewPages() {
        PageListActivity pages = openPages(0);
        pages.findViewById(R.id.pageListAdd_img).performClick();
        returnFrom(pages);
        // Position 8 is shortcut a and 9 is shortcut b, right after the built-ins.
        tapShortcut(8);
        pages = openPages(1);
        pages.findViewById(R.id.pageListAdd_img).performClick();
        returnFrom(pages);
        tapShortcut(9);
    }

    @Test
    public void listSwitchDeleteAndOpenNewPages() {
        PageListActivity pages = openPages(0);
        // A fresh start has one page, Home.
        assertEquals("Home,", titles(pages));
        pages.findViewById(R.id.pageListAdd_img).performClick();
        returnFrom(pages);
        assertEquals("2", count(0));
        tapShortcut(8);
        pages = openPages(1);
        pages.findViewById(R.id.pageListAdd_img).performClick();
        returnFrom(pages);
        assertEquals("3", count(0));
        tapShortcut(9);

        pages = openPages(1);
        // Newest first: b, a, then Home.
        assertEquals("b,a,Home,", titles(pages));
        PageitemBean shown = ((MyApplication) activity.getApplication()).getPageList().getList().get(0);
        ImageView snapshot = page(pages, 0).findViewById(R.id.page_item);
        // The row's image is the very bitmap held by the page bean.
        assertSame(shown.getPageView(), ((BitmapDrawable) snapshot.getDrawable()).getBitmap());
        // Deleting Home from the list leaves b and a.
        page(pages, 2).findViewById(R.id.pageDelete_img).performClick();
        assertEquals("b,a,", titles(pages));
        // Choosing a shows it in the web fragment, loads A and counts 2 pages.
        page(pages, 1).findViewById(R.id.page_item).performClick();
        returnFrom(pages);
        assertSame(activity.fragments[1], activity.currentFragment);
        assertEquals(A, shadowOf((WebView) view(1, R.id.webView)).getLastLoadedUrl());
        assertEquals("a", ((TextView) view(1, R.id.web_searchContent_edt)).getText().toString());
        assertEquals("2", count(1));

        pages = openPages(1);
        // The chosen page has moved to the top.
        assertEquals("a,b,", titles(pages));
        // Back down and up close the list with nothing changed, so fragment 1 stays current and
        // the count stays 2.
        pages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnFrom(pages);
        assertSame(activity.fragments[1], activity.currentFragment);
        assertEquals("2", count(1));
    }

    @Test
    public void aPageFoundTwiceInTheWebHistoryIsReachedByOneMove() {
        openShortcutsAAndBInNewPages();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView web = (WebView) view(1, R.id.webView);
        // The history ends at B/d and holds A twice; choosing page a must land on A.
        for (String url : new String[]{B, A, B + "/c", A, B + "/d"}) {
            shadowOf(web).pushEntryToHistory(url);
        }
        PageListActivity pages = openPages(1);
        page(pages, 1).findViewById(R.id.page_item).performClick();
        returnFrom(pages);
        assertEquals(A, web.getUrl());
    }

    @Test
    public void choosingTheHomePageShowsHome() {
        PageListActivity pages = openPages(0);
        pages.findViewById(R.id.pageListAdd_img).performClick();
        returnFrom(pages);
        tapShortcut(8);
        pages = openPages(1);
        assertEquals("a,Home,", titles(pages));
        // Choosing Home shows the home fragment and moves Home to the top.
        page(pages, 1).findViewById(R.id.page_item).performClick();
        returnFrom(pages);
        assertSame(activity.fragments[0], activity.currentFragment);
        assertEquals("2", count(0));
        assertEquals("Home,a,", titles(openPages(0)));
    }

    @Test
    public void deletingThePageOnScreenShowsTheNextOrANewHome() {
        openShortcutsAAndBInNewPages();
        PageListActivity pages = openPages(1);
        // Deleting b, the page on screen, makes a the page shown.
        page(pages, 0).findViewById(R.id.pageDelete_img).performClick();
        pages.onBackPressed();
        returnFrom(pages);
        assertSame(activity.fragments[1], activity.currentFragment);
        assertEquals("a", ((TextView) view(1, R.id.web_searchContent_edt)).getText().toString());
        assertEquals("2", count(1));

        pages = openPages(1);
        assertEquals("a,Home,", titles(pages));
        // Two deletes at position 0 remove a and then Home, leaving no page; the result is a new
        // home with count 1.
        page(pages, 0).findViewById(R.id.pageDelete_img).performClick();
        page(pages, 0).findViewById(R.id.pageDelete_img).performClick();
        pages.findViewById(R.id.pageListBack_img).performClick();
        returnFrom(pages);
        assertSame(activity.fragments[0], activity.currentFragment);
        assertEquals("1", count(0));
        assertEquals("Home,", titles(openPages(0)));
    }
}
