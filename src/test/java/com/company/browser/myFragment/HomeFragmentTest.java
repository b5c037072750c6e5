/*
 * Robolectric tests of the home screen, which is fragments[0] of MainActivity. They cover the
 * paged grid of shortcuts, delete mode, the news header that collapses as the news is dragged, the
 * menu's refresh, and the set chosen for a Chinese locale. start saves shortcuts through
 * BrowserDataStore, then builds the activity and fills `activity`. Every other helper reads from
 * `activity`, so each test calls start first. The helpers find views in the home fragment, in the
 * pages of its child ViewPager and in the news WebViews.
 */
package com.company.browser.myFragment;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.company.browser.MainActivity;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.storage.BrowserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept so a test can call recreate; after that, `activity` must be read again from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Saves the given shortcuts under "Home" (on the loopback), then starts the app. */
    private void start(String... saved) {
        // Each title becomes a shortcut on the local machine, with the title as both its name and
        // its path.
        List<HomeBean> list = new ArrayList<>();
        for (String title : saved) {
            HomeBean bean = new HomeBean();
            bean.setTitle(title);
            bean.setHomeUrl("http://127.0.0.1:9/" + title);
            list.add(bean);
        }
        HomeListBean home = new HomeListBean();
        home.setList(list);
        // Saved before the activity is built, so the home screen finds these shortcuts on its
        // first load.
        BrowserDataStore.saveHomeList(RuntimeEnvironment.getApplication(), "Home", home);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the work posted during setup, up to one second ahead, so the grid and pager are
        // laid out before any assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View home(int id) {
        return activity.fragments[0].getView().findViewById(id);
    }

    private ViewGroup grid(int page) {
        ViewPager pager = (ViewPager) home(R.id.childViewPager);
        // Reads the view of the fragment that the adapter returns for the page; a fragment whose
        // view was never created would give null here.
        View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view.findViewById(R.id.home_gridView);
    }

    /** The tiles after the 8 built-ins on the page: titles, "+" for add, "(x)" for a delete mark. */
    private String tiles(int page) {
        StringBuilder tiles = new StringBuilder();
        // Page 0 starts at child 8 to skip the eight built-in tiles, and later pages start at 0;
        // grid(page) is looked up again on every pass.
        for (int i = page == 0 ? 8 : 0; i < grid(page).getChildCount(); i++) {
            View tile = grid(page).getChildAt(i);
            CharSequence title = ((TextView) tile.findViewById(R.id.homeTitle_tv)).getText();
            // A tile with an empty title is the add tile; isShown is true only when the delete
            // mark and all its parents are visible.
            tiles.append(title.length() == 0 ? "+" : title)
                    .append(tile.findViewById(R.id.homeDelete_img).isShown() ? "(x)," : ",");
        }
        return tiles.toString();
    }

    /** Page count of the grid and the width of each dot below it. */
    private String pages() {
        ViewGroup dots = (ViewGroup) home(R.id.indicator_layout);
        // Gives the page count, then each dot's width in pixels; "2 8 6" before and "2 6 8" after
        // moving to page 1 show that the current page's dot is the wide one.
        StringBuilder pages = new StringBuilder("" + ((ViewPager) home(R.id.childViewPager)).getAdapter().getCount());
        for (int i = 0; i < dots.getChildCount(); i++) {
            pages.append(' ').append(dots.getChildAt(i).getLayoutParams().width);
        }
        return pages.toString();
    }

    private boolean touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends a new event at x 10 and returns whether the view consumed it, which is how the
        // tests tell whether the news pager is locked.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void elevenEntriesTakeTwoPagesOneDotEachAndDeletingOneLeavesOne() {
        // Two saved shortcuts, the eight built-ins and the add tile make 11 entries; page 0 takes
        // ten of them (8 + a + b) and the "+" spills onto page 1.
        start("a", "b");
        assertEquals("a,b,", tiles(0));
        assertEquals("+,", tiles(1));
        assertEquals("2 8 6", pages());
        ((ViewPager) home(R.id.childViewPager)).setCurrentItem(1);
        assertEquals("2 6 8", pages());
        ((ViewPager) home(R.id.childViewPager)).setCurrentItem(0);
        // Child 9 is "b": the long press starts delete mode and the click on its mark deletes it,
        // leaving 10 entries, which fit on one page with one dot.
        grid(0).getChildAt(9).performLongClick();
        grid(0).getChildAt(9).findViewById(R.id.homeDelete_img).performClick();
        ShadowLooper.idleMainLooper();
        // Delete mode survives the deletion, so "a" still shows its mark.
        assertEquals("a(x),+,", tiles(0));
        assertEquals("1 8", pages());
    }

    @Test
    public void deleteModeMarksOnlySavedShortcutsOpensNothingAndEndsOnHeaderTap() {
        start("a");
        // The long press lands on built-in tile 2, yet only the saved shortcut gets a mark, as the
        // loop below checks for all eight built-ins.
        grid(0).getChildAt(2).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("a(x),+,", tiles(0));
        for (int i = 0; i < 8; i++) {
            assertFalse(grid(0).getChildAt(i).findViewById(R.id.homeDelete_img).isShown());
        }
        // Tapping the saved tile (child 8) while in delete mode must not open it, so the home
        // fragment stays in front.
        grid(0).getChildAt(8).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentFragment instanceof HomeFragment);
        // A tap on the news header ends delete mode and hides the marks.
        home(R.id.news_header_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("a,+,", tiles(0));
    }

    @Test
    public void scrollingNewsCollapsesHeaderUnlockingPagingAndBackExpandsAndLocksIt() {
        start();
        View bar = home(R.id.news_header_layout);
        ViewPager news = (ViewPager) home(R.id.news_viewPager);
        View page = ((FragmentPagerAdapter) news.getAdapter()).getItem(0).getView().findViewById(R.id.webView1);
        // Drag distances are taken as fractions of this header height.
        int header = home(R.id.homeHeader_layout).getHeight();
        touch(page, MotionEvent.ACTION_DOWN, 400);
        // A drag of a third of the header is released and springs back to 0, and the news pager
        // still refuses touches while the header is expanded.
        touch(page, MotionEvent.ACTION_MOVE, 400 - header / 3);
        touch(page, MotionEvent.ACTION_UP, 400 - header / 3);
        assertEquals(0, bar.getScrollY());
        assertFalse(touch(news, MotionEvent.ACTION_DOWN, 10));
        touch(page, MotionEvent.ACTION_DOWN, 400);
        // A drag past the full height plus 50 collapses the header exactly to its height and lets
        // the news pager take touches.
        touch(page, MotionEvent.ACTION_MOVE, 400 - header - 50);
        assertEquals(header, bar.getScrollY());
        assertTrue(touch(news, MotionEvent.ACTION_DOWN, 10));
        // Moves to tab 2, so that back can be shown to reset it.
        news.setCurrentItem(2);

        // Back on the collapsed header expands it, returns to the first tab and locks paging
        // again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, bar.getScrollY());
        assertEquals(0, news.getCurrentItem());
        assertFalse(touch(news, MotionEvent.ACTION_DOWN, 10));
    }

    /** Menu → Refresh; every news page must then have been reloaded once. */
    private void refreshReloadsEveryNewsPage() {
        // The menu opens in its own window, so the loop searches every window view that the shadow
        // window manager holds and keeps the first goRefresh it finds.
        home(R.id.menu_layout).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View refresh = null;
        for (View view : windows.getViews()) {
            refresh = refresh != null ? refresh : view.findViewById(R.id.goRefresh);
        }
        refresh.performClick();
        ViewPager news = (ViewPager) home(R.id.news_viewPager);
        // Each news page's WebView must have been reloaded exactly once by that single tap.
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            View page = ((FragmentPagerAdapter) news.getAdapter()).getItem(i).getView();
            assertEquals(1, shadowOf((WebView) page.findViewById(R.id.webView1)).getReloadInvocations());
        }
    }

    @Test
    public void menuRefreshReloadsEveryNewsPage() {
        start();
        refreshReloadsEveryNewsPage();
    }

    @Test
    public void afterRecreationHeaderTapEndsDeleteModeAndRefreshReloadsTheShownNews() {
        start("Docs");
        // Recreation destroys the old instance, so the field is read again and the looper is idled
        // for the new layout.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child 8 is the first saved shortcut, "Docs".
        grid(0).getChildAt(8).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Docs(x),+,", tiles(0));
        home(R.id.news_header_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Docs,+,", tiles(0));
        refreshReloadsEveryNewsPage();
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseDeviceGetsTheSecondSetAndNewsTabs() {
        start();
        // With the "zh" qualifier, the first tile must take its title from bookMarks_title1, the
        // news tabs must be visible, and news page 1 must have loaded entry 1 of news_url1.
        String[] titles = activity.getResources().getStringArray(R.array.bookMarks_title1);
        assertEquals(titles[0], ((TextView) grid(0).getChildAt(0).findViewById(R.id.homeTitle_tv)).getText().toString());
        assertTrue(home(R.id.news_tabLayout).isShown());
        ViewPager news = (ViewPager) home(R.id.news_viewPager);
        View page = ((FragmentPagerAdapter) news.getAdapter()).getItem(1).getView();
        assertEquals(activity.getResources().getStringArray(R.array.news_url1)[1],
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
