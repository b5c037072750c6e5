/*
 * Robolectric tests of the history tab of BookMarks_HistroyActivity. Each test stores
 * "HistoryBrowse" entries through the helpers shared with BookMarksFragmentTest, builds the screen
 * and clicks the history tab. rows() flattens the laid-out ExpandableListView children into day
 * headers and URLs, so one string shows grouping, order and which days are expanded. X falls on 1
 * March and Y and Z on 2 March, giving one day with a single entry and one with two. The tests
 * cover opening an entry in MainActivity, recording real page visits, starring, deleting and
 * clearing.
 */
package com.company.browser.myFragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.browser.BookMarks_HistroyActivity;
import com.company.browser.MainActivity;
import com.company.browser.bean.BookHistoryBean;
import com.company.browser.storage.BrowserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static com.company.browser.myFragment.BookMarksFragmentTest.bean;
import static com.company.browser.myFragment.BookMarksFragmentTest.openFrom;
import static com.company.browser.myFragment.BookMarksFragmentTest.store;
import static com.company.browser.myFragment.BookMarksFragmentTest.toast;
import static com.company.browser.myFragment.WebPageFragmentTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HistoryBrowseFragmentTest {
    private BookMarks_HistroyActivity screen;

    /**
     * Z is earlier on 2 March than Y, so the order within a day can be checked.
     */
    private static final BookHistoryBean X = bean("http://x.test/", at(1, 10));
    private static final BookHistoryBean Y = bean("http://y.test/", at(2, 11));
    private static final BookHistoryBean Z = bean("http://z.test/", at(2, 9));

    private static long at(int day, int hour) {
        // Uses the default time zone; set leaves seconds and milliseconds at the current values,
        // which moves the time within the hour but never changes the day.
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, day, hour, 0);
        return c.getTimeInMillis();
    }

    /** The history tab of the bookmarks screen over the given history. */
    private void open(BookHistoryBean... history) {
        // Overwrites any stored history, then selects the history tab by click.
        store(RuntimeEnvironment.getApplication(), "HistoryBrowse", history);
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class).setup().get();
        screen.findViewById(R.id.history_layout).performClick();
    }

    private View page() {
        // Returns the view of the first HistoryBrowseFragment found, or null if there is none.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryBrowseFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private ExpandableListView list() {
        ShadowLooper.idleMainLooper();
        return page().findViewById(R.id.bookMarks_list);
    }

    /** The shown rows: a day as "yyyy-MM-dd", an entry as its URL. */
    private String rows() {
        StringBuilder b = new StringBuilder();
        ExpandableListView l = list();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView day = l.getChildAt(i).findViewById(R.id.historyDate_tv);
            // Header rows carry historyDate_tv; any other row is an entry, read through
            // historyUrl_tv.
            TextView text = day != null ? day : l.getChildAt(i).findViewById(R.id.historyUrl_tv);
            b.append(text.getText()).append(' ');
        }
        return b.toString().trim();
    }

    private void tap(int row, int id) {
        list().getChildAt(row).findViewById(id).performClick();
    }

    private boolean emptyShown() {
        // The empty state is the gifView being visible.
        return page().findViewById(R.id.gifView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyIsGroupedByDayAndATapOpensTheEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stored as Y, X, Z, yet days are shown in date order with only the first day expanded.
        store(main, "HistoryBrowse", Y, X, Z);
        ShadowActivity.IntentForResult started = openFrom(main);
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.history_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_history_img).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.line_bookmark_img).getVisibility());
        assertEquals("2024-03-01 http://x.test/ 2024-03-02", rows());
        list().expandGroup(1);
        // Within 2 March, Z (9:00) is listed before Y (11:00).
        assertEquals("2024-03-01 http://x.test/ 2024-03-02 http://z.test/ http://y.test/", rows());
        // Child 4 is y: day, x, day, z, y.
        list().getChildAt(4).performClick();
        assertEquals(1002, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(started.intent, 1002, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        WebView web = main.fragments[1].getView().findViewById(R.id.webView);
        assertEquals("http://y.test/", shadowOf(web).getLastLoadedUrl());
    }

    /** The host's web page in main visits url. */
    private static void visit(MainActivity main, String url) {
        WebPageFragmentTest.visit(main.fragments[1].getView().<WebView>findViewById(R.id.webView), url);
    }

    @Test
    @Config(shadows = WebPageFragmentTest.HostWebView.class)
    public void pagesLeftByANewSearchFromTheWebPageAreListedOnce() {
        // Runs against the HostWebView shadow; searches go through WebPageFragmentTest's helper.
        String site = "http://127.0.0.1:9/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A search then a visit to alpha, a link to bravo, a new search and visit for charlie,
        // then the home grid's first shortcut; each page must appear once.
        search(main, site + "alpha");
        visit(main, site + "alpha");
        visit(main, site + "bravo");
        search(main, site + "charlie");
        visit(main, site + "charlie");
        main.fragments[1].getView().findViewById(R.id.home_layout).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.fragments[0].getView().findViewById(R.id.home_gridView)).getChildAt(0).performClick();
        // Lets the click on the grid shortcut settle before its page is visited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        visit(main, "https://www.google.com/");
        main.fragments[1].getView().findViewById(R.id.menu_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.goBookMarks).performClick();
        screen = Robolectric.buildActivity(BookMarks_HistroyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        screen.findViewById(R.id.history_layout).performClick();
        // Entries are recorded at the current time, so all sit under today's date, each URL once,
        // even charlie, which was both searched and visited.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + site + "alpha " + site + "bravo "
                + site + "charlie https://www.google.com/", rows());
    }

    @Test
    public void starAddsABookmarkOnceAndNeverABuiltIn() {
        // A history entry for the built-in first page on the same day as X, which must never
        // become a bookmark.
        BookHistoryBean google = bean("https://www.google.com/", at(1, 9));
        // An existing bookmark of x titled t5; starring x from history must leave it as it is.
        BookHistoryBean old = bean("http://x.test/", 5);
        store(RuntimeEnvironment.getApplication(), "BookMarks", old);
        open(google, X, Z);
        // Rows 1 and 2 are the two 1 March entries; afterwards only x.test is bookmarked, still
        // titled t5.
        tap(1, R.id.historyBookmark_img);
        tap(2, R.id.historyBookmark_img);
        assertEquals(screen.getString(R.string.toast_added_bookamarks), toast());
        assertEquals("[http://x.test/]", BrowserDataStore.getGroup(screen, "BookMarks").getListLinkedmap().keySet().toString());
        assertEquals("t5", BrowserDataStore.getGroup(screen, "BookMarks").getListLinkedmap().get("http://x.test/").getTitle());
        list().expandGroup(1);
        // Row 4 is z once 2 March is expanded; it is bookmarked with Z's own title, and its
        // history entry is flagged.
        tap(4, R.id.historyBookmark_img);
        assertEquals("t" + Z.getDataTime(), BrowserDataStore.getGroup(screen, "BookMarks").getListLinkedmap().get("http://z.test/").getTitle());
        assertTrue(BrowserDataStore.getGroup(screen, "HistoryBrowse").getListLinkedmap().get("http://z.test/").isBookMarks());
        ImageView star = list().getChildAt(4).findViewById(R.id.historyBookmark_img);
        // The star of a bookmarked entry switches to the selected drawable.
        assertEquals(R.drawable.bookmarks_select, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    private void delete(int row) {
        // Taps the row's delete icon, then confirms in the popup.
        tap(row, R.id.historyDelete_img);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.historyDelete_btn).performClick();
        // One second of looper time lets the deletion's delayed work run before the rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void deletingTheLastEntryOfADayRemovesTheDay() {
        open(X, Z);
        assertFalse(emptyShown());
        // Deleting x empties 1 March, so that header goes as well and the store keeps only z.
        delete(1);
        assertEquals("2024-03-02", rows());
        assertEquals("[http://z.test/]", BrowserDataStore.getGroup(screen, "HistoryBrowse").getListLinkedmap().keySet().toString());
        list().expandGroup(0);
        // Row 1 is z under the now-only day; removing it leaves no rows and shows the empty state.
        delete(1);
        assertEquals("", rows());
        assertTrue(emptyShown());
    }

    @Test
    public void clearAllTakesTwoTapsAndEmptiesTheHistory() {
        open(X, Y, Z);
        View clear = screen.findViewById(R.id.history_clearAll);
        clear.performClick();
        // The first tap only shows a confirm button; the list is unchanged.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deleteText_btn).getVisibility());
        assertEquals("2024-03-01 http://x.test/ 2024-03-02", rows());
        clear.performClick();
        // A frame of the host binds the list animation to the rows; each row's animation then ends.
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ExpandableListView l = list();
        for (int i = 0; i < l.getChildCount(); i++) {
            // Asking each row's animation for a time a minute ahead makes that animation finish.
            l.getChildAt(i).getAnimation().getTransformation(SystemClock.uptimeMillis() + 60000, new Transformation());
        }
        assertEquals("", rows());
        // The whole "HistoryBrowse" group is removed from the store rather than left empty.
        assertNull(BrowserDataStore.getGroup(screen, "HistoryBrowse"));
        assertTrue(emptyShown());
    }
}
