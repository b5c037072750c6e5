/*
 * Checks the browser's main screen under Robolectric: the home fragment's shortcut grid and news
 * pager, opening a shortcut in the web fragment, adding and deleting shortcuts through
 * AddBookMarksActivity, and the two-press back exit. Views are found inside activity.fragments,
 * home at index 0 and the web page at index 1, and currentFragment tells which one is showing. The
 * ActivityController drives each lifecycle step in the order Android uses, and the main looper is
 * drained after taps so posted updates land before the checks; recreate replaces the activity, so
 * the field is read again afterwards.
 */
package com.company.browser;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.company.browser.myFragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Starts the app; the device has been up for a while, as SystemClock.elapsedRealtime shows. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View home(int id) {
        return activity.fragments[0].getView().findViewById(id);
    }

    /** The first page's grid; after a recreation the pager shows its restored pages. */
    private ViewGroup grid() {
        return home(R.id.childViewPager).findViewById(R.id.home_gridView);
    }

    /** The grid's titles, "+" for the add tile and "(x)" after a shown delete mark. */
    private String tiles() {
        // With one user tile Mine showing its mark, the result is the built-ins followed by
        // "Mine(x),+,"; every entry ends in a comma.
        StringBuilder tiles = new StringBuilder();
        for (int i = 0; i < grid().getChildCount(); i++) {
            View tile = grid().getChildAt(i);
            CharSequence title = ((TextView) tile.findViewById(R.id.homeTitle_tv)).getText();
            tiles.append(title.length() == 0 ? "+" : title)
                    .append(tile.findViewById(R.id.homeDelete_img).isShown() ? "(x)," : ",");
        }
        return tiles.toString();
    }

    private String builtIns() {
        // Ends with a comma so it joins directly with the entries tiles() builds.
        return String.join(",", activity.getResources().getStringArray(R.array.bookMarks_title)) + ",";
    }

    private void back() {
        // Only the key-down is sent, so the activity must act on it; the idle then runs whatever
        // it posts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The text of a toast showing in a window, or null. */
    private String toast() {
        // Toasts are separate windows, outside the activity's view tree, so they are looked up
        // among the window manager's views.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            TextView text = view.findViewById(R.id.toast_tv);
            if (text != null && text.isShown()) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void startShowsHomeWithShortcutsCountAndNews() {
        start();
        assertTrue(activity.currentFragment instanceof HomeFragment);
        // A fresh start shows only the built-in shortcuts and the add tile, on page count 1.
        assertEquals(builtIns() + "+,", tiles());
        assertEquals("1", ((TextView) home(R.id.pageNum_tv)).getText().toString());
        ViewPager news = (ViewPager) home(R.id.news_viewPager);
        assertTrue(news.isShown());
        String[] urls = activity.getResources().getStringArray(R.array.news_url);
        // One news page per entry of news_marks, each WebView loading the matching news_url.
        assertEquals(activity.getResources().getStringArray(R.array.news_marks).length, news.getAdapter().getCount());
        for (int i = 0; i < urls.length; i++) {
            View page = ((FragmentPagerAdapter) news.getAdapter()).getItem(i).getView();
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
        }
    }

    @Test
    public void homeOpensAddsAndDeletesShortcutsThenExits() {
        start();
        // Tile 1 opens its bookmark in the web fragment and puts the bookmark's title in the
        // search box.
        grid().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        View web = activity.fragments[1].getView();
        assertSame(activity.fragments[1], activity.currentFragment);
        assertEquals(activity.getResources().getStringArray(R.array.bookMarks_url)[1],
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(builtIns().split(",")[1], ((EditText) web.findViewById(R.id.web_searchContent_edt)).getText().toString());
        // After recreation the web fragment must still be current and the only visible one; back
        // then returns to home.
        main.recreate();
        activity = main.get();
        assertSame(activity.fragments[1], activity.currentFragment);
        assertTrue(activity.fragments[1].isVisible() && !activity.fragments[0].isVisible());
        back();
        assertSame(activity.fragments[0], activity.currentFragment);

        // Index 8 is the add tile right after the built-ins; it starts the form for a result with
        // backType home.
        grid().getChildAt(8).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("home", add.intent.getStringExtra("backType"));
        // The caller is stopped while the form is in front, then restarted, given the result and
        // resumed, the order in which Android delivers them.
        main.pause().stop();
        AddBookMarksActivity form = Robolectric.buildActivity(AddBookMarksActivity.class, add.intent).setup().get();
        ((EditText) form.findViewById(R.id.label_edt)).setText("Mine");
        ((EditText) form.findViewById(R.id.address_edt)).setText("http://127.0.0.1:9/");
        form.findViewById(R.id.ok_btn).performClick();
        main.restart();
        shadowOf(activity).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        main.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(builtIns() + "Mine,+,", tiles());

        // A long click marks only the user's tile for deletion, never the built-ins.
        grid().getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(builtIns() + "Mine(x),+,", tiles());
        grid().getChildAt(8).findViewById(R.id.homeDelete_img).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(builtIns() + "+,", tiles());
        // The deletion is stored: a recreated activity shows the same tiles.
        main.recreate();
        activity = main.get();
        ShadowLooper.idleMainLooper();
        assertEquals(builtIns() + "+,", tiles());

        // The first back only shows the exit toast; a second one 400 ms later finishes the
        // activity.
        back();
        assertEquals(activity.getString(R.string.exit_app), toast());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        back();
        assertTrue(activity.isFinishing());
    }
}
