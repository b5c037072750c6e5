/*
 * Robolectric tests of the search input screen (fragments[2]), reached from home (fragments[0]) or
 * from the web page (fragments[1]). They check the button label, the clear and quick-insert
 * buttons, how typed words become a URL or a search, the history chips and the stored history, the
 * empty-input toast, clearing history, and back. The helpers build one activity into `a` when it
 * is first needed and share it for the rest of the test. search opens the input when it is not in
 * front, submits, asserts that the web page came forward, and returns the URL that its WebView
 * last loaded.
 */
package com.company.browser.myFragment;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.company.browser.MainActivity;
import com.company.browser.bean.InputHistoryItemBean;
import com.company.browser.bean.InputHistoryListBean;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.MyFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.webs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchInputFragmentTest {
    /**
     * Null until the first helper call builds it; JUnit makes a fresh test instance for each test,
     * so every test starts with null.
     */
    private MainActivity a;

    private void idle(int ms) {
        // Runs main-looper tasks that fall due within ms of virtual time; idle(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the search bar of the screen in front: home's, or the web page's. */
    private void openSearch() {
        if (a == null) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // The home screen's search field is goSearch_edt and the web page's is search_img.
        boolean home = a.currentFragment == a.fragments[0];
        a.currentFragment.getView().findViewById(home ? R.id.goSearch_edt : R.id.search_img).performClick();
        idle(0);
        assertSame(a.fragments[2], a.currentFragment);
    }

    private <T extends View> T view(int id) {
        return a.fragments[2].getView().findViewById(id);
    }

    private String button() {
        return ((TextView) view(R.id.goSearch_btn)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
        idle(0);
    }

    private String search(String words) {
        // Reopens the input when another screen is in front, for example the web page after an
        // earlier search.
        if (a == null || a.currentFragment != a.fragments[2]) {
            openSearch();
        }
        ((TextView) view(R.id.searchContent_edt)).setText(words);
        tap(R.id.goSearch_btn);
        assertSame(a.fragments[1], a.currentFragment);
        return shadowOf((WebView) a.fragments[1].getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        // Reads the history stored under "edtword"; index 0 is the newest, as the capping test
        // shows.
        for (InputHistoryItemBean item : BrowserDataStore.getInputHistory(a, "edtword").getList()) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void searchFromHomeLoadsWordsAndShowsThemAsHistory() {
        openSearch();
        TextView input = view(R.id.searchContent_edt);
        assertTrue(input.hasFocus());
        // The button reads cancel while the field is empty and switches to search once there is
        // text.
        assertEquals(a.getString(R.string.cancel), button());
        input.setText("w");
        assertEquals(a.getString(R.string.search_btn), button());
        tap(R.id.edtClear_img);
        assertEquals("", input.getText().toString());
        assertEquals(a.getString(R.string.cancel), button());
        // normal1 and normal4 append the input_www and input_com strings, in tap order.
        tap(R.id.normal1_tv);
        tap(R.id.normal4_tv);
        assertEquals(a.getString(R.string.input_www) + a.getString(R.string.input_com), input.getText().toString());

        String words = ThemeHelper.getSearchUrl(a, "hello world");
        assertEquals(words, search("hello world"));
        assertEquals("http://localhost:8080/a", search("http://localhost:8080/a"));
        assertEquals("http://example.com", search("example.com"));

        openSearch();
        MyFlowLayout chips = view(R.id.flowLayout);
        assertEquals(View.VISIBLE, view(R.id.searchHistory_layout).getVisibility());
        // Three searches give three chips, newest first, so child 2 is the first search; tapping
        // it runs that search again.
        assertEquals(3, chips.getChildCount());
        TextView oldest = (TextView) chips.getChildAt(2);
        assertEquals("hello world", oldest.getText().toString());
        oldest.performClick();
        idle(0);
        assertSame(a.fragments[1], a.currentFragment);
        assertEquals(words, shadowOf((WebView) a.fragments[1].getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void onlyOneWordEndingInAKnownDomainLoadsAsAnAddress() {
        // Case, port, path and query are all kept, and "https" is not replaced.
        assertEquals("http://www.Example.COM:8080/a?b=1", search("www.Example.COM:8080/a?b=1"));
        assertEquals("https://Example.com", search("https://Example.com"));
        // Words that are not an address are searched with &, = and + escaped in the query.
        assertEquals("https://www.google.com/search?q=a%26b%3Dc%2B%2B", search("a&b=c++"));
        // Each of these is searched: no dot, a dotted name that is not a known domain, and more
        // than one word.
        for (String words : new String[] {"example", "index.html", "example.com is"}) {
            assertEquals(ThemeHelper.getSearchUrl(a, words), search(words));
        }
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseDevicesSearchTheirOwnEngine() {
        // Under "zh" the other engine is used, and the space is encoded as %20.
        assertEquals("https://www.baidu.com/s?wd=hello%20world", search("hello world"));
    }

    @Test
    public void historyIsCappedAt11WithoutRepeats() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        List<InputHistoryItemBean> items = new ArrayList<>();
        // Seeds a full history of 11, w10 first down to w0.
        for (int i = 10; i >= 0; i--) {
            InputHistoryItemBean item = new InputHistoryItemBean();
            item.setName("w" + i);
            items.add(item);
            names.add("w" + i);
        }
        InputHistoryListBean seeded = new InputHistoryListBean();
        seeded.setList(items);
        BrowserDataStore.saveInputHistory(a, "edtword", seeded);
        // "w5" is already stored, so the list is unchanged: it is neither added again nor moved.
        search("w5");
        assertEquals(names, stored());
        // A new word goes to the front and the oldest (index 11, "w0") is dropped, keeping 11.
        search("new");
        names.add(0, "new");
        names.remove(11);
        assertEquals(names, stored());
    }

    @Test
    public void emptySearchClearHistoryCancelAndBack() {
        search("hello");
        openSearch();
        TextView input = view(R.id.searchContent_edt);
        // The keyboard's search action on an empty field shows the search_edt_empty toast and
        // stays on the input screen.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.search_edt_empty),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
        assertSame(a.fragments[2], a.currentFragment);

        MyFlowLayout chips = view(R.id.flowLayout);
        // The first tap only shows the confirm button and keeps the chip; the second clears it,
        // and after a second of idling the stored history is gone (null, not empty).
        tap(R.id.layout_delete);
        assertEquals(View.VISIBLE, view(R.id.deleteText_btn).getVisibility());
        assertEquals(1, chips.getChildCount());
        tap(R.id.layout_delete);
        idle(1000);
        assertEquals(0, chips.getChildCount());
        assertNull(BrowserDataStore.getInputHistory(a, "edtword"));

        // With the field empty the button cancels, returning to the web page the search came from.
        tap(R.id.goSearch_btn);
        assertSame(a.fragments[1], a.currentFragment);
        openSearch();
        // Back here goes to home, even though this input was opened from the web page.
        a.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertSame(a.fragments[0], a.currentFragment);
    }
}
