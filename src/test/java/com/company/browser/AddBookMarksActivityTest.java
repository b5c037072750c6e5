/*
 * Robolectric tests of AddBookMarksActivity, the form with label and address fields that saves a
 * bookmark or a home shortcut through BrowserDataStore. Helpers build the form from an intent,
 * then fill and submit it; bean, store, storeHome and toast come from BookMarksFragmentTest. The
 * tests reach the form from MainActivity's menu and home grid, check validation toasts and colors,
 * and check how home shortcuts are replaced or refused.
 */
package com.company.browser;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HomeBean;
import com.company.browser.storage.BrowserDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static com.company.browser.myFragment.BookMarksFragmentTest.bean;
import static com.company.browser.myFragment.BookMarksFragmentTest.store;
import static com.company.browser.myFragment.BookMarksFragmentTest.storeHome;
import static com.company.browser.myFragment.BookMarksFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddBookMarksActivityTest {

    /** Fills in the form and taps OK. */
    private static AddBookMarksActivity ok(AddBookMarksActivity form, String label, String address) {
        ((EditText) form.findViewById(R.id.label_edt)).setText(label);
        ((EditText) form.findViewById(R.id.address_edt)).setText(address);
        // Returns the same activity so that assertions or a second try can follow.
        form.findViewById(R.id.ok_btn).performClick();
        return form;
    }

    private static AddBookMarksActivity form(Intent intent) {
        // setup() runs create, start and resume, so the views exist before ok fills them.
        return Robolectric.buildActivity(AddBookMarksActivity.class, intent).setup().get();
    }

    private static Intent home() {
        // The backType "home" extra makes the form save to the home list and answer with result
        // 1007, as the tests check.
        return new Intent(RuntimeEnvironment.getApplication(), AddBookMarksActivity.class).putExtra("backType", "home");
    }

    @Test
    public void menuAddsABookmarkAndTheHomeTileAddsAShortcut() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // the menu takes taps only a second after the last one
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Opens the menu popup and taps its add-bookmark item, which starts the form.
        main.get().findViewById(R.id.menu_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.goAddMark).performClick();
        // The intent MainActivity started is run as a real form, then filled and submitted.
        AddBookMarksActivity form = ok(form(shadowOf(main.get()).getNextStartedActivity()), "Ex", "http://example.com/a");
        assertEquals(form.getString(R.string.toast_bookmark_added), toast());
        assertTrue(form.isFinishing());
        BookHistoryBean saved = BrowserDataStore.getGroup(form, "BookMarks").getListLinkedmap().get("http://example.com/a");
        assertEquals("Ex", saved.getTitle());
        assertEquals("http://example.com", saved.getHostUrlIcon());
        assertTrue(saved.isBookMarks());

        GridView grid = main.get().findViewById(R.id.home_gridView);
        // Tapping the ninth tile of a fresh home grid starts the form for a result.
        grid.getChildAt(8).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        form = ok(form(started.intent), "Shop", "http://127.0.0.1:9/shop");
        assertEquals(form.getString(R.string.toast_added_navigation), toast());
        assertEquals(1007, shadowOf(form).getResultCode());
        // Hands the form's result back to MainActivity and cycles pause and resume before checking
        // that tile 8 shows the new label.
        shadowOf(main.get()).receiveResult(started.intent, 1007, shadowOf(form).getResultIntent());
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        grid = main.get().findViewById(R.id.home_gridView);
        assertEquals("Shop", ((TextView) grid.getChildAt(8).findViewById(R.id.homeTitle_tv)).getText().toString());
    }

    @Test
    public void addressWithoutSchemeKeepsItsHostIcon() {
        AddBookMarksActivity form = ok(form(new Intent(RuntimeEnvironment.getApplication(), AddBookMarksActivity.class)), "Docs", "example.org/docs");
        assertEquals("http://example.org", BrowserDataStore.getGroup(form, "BookMarks").getListLinkedmap().get("example.org/docs").getHostUrlIcon());
    }

    @Test
    public void okWantsAnAddressAndTakesAnEmptyLabelOnTheSecondTry() {
        AddBookMarksActivity form = form(new Intent(RuntimeEnvironment.getApplication(), AddBookMarksActivity.class));
        store(form, "BookMarks", bean("http://a.test/", 1));
        // Each failed submit toasts which field is missing, first both fields and then the
        // address.
        ok(form, "", "");
        assertEquals(form.getString(R.string.toast_bookmark_incomplete), toast());
        ok(form, "A", "");
        assertEquals(form.getString(R.string.toast_address_incomplete), toast());
        TextView label = form.findViewById(R.id.label_tv);
        assertEquals(form.getResources().getColor(R.color.bookmark_edtColor), label.getCurrentTextColor());
        // An empty label with an address warns once and recolors the label and its line. The same
        // empty label then goes through on the next tap.
        ok(form, "", "http://a.test/");
        assertEquals(form.getString(R.string.toast_label_incomplete), toast());
        assertEquals(form.getResources().getColor(R.color.color_popMenu_text), label.getCurrentTextColor());
        assertEquals(form.getResources().getColor(R.color.edit_strokeColor),
                ((ColorDrawable) form.findViewById(R.id.line_label).getBackground()).getColor());
        assertFalse(form.isFinishing());
        form.findViewById(R.id.ok_btn).performClick();
        assertEquals(form.getString(R.string.toast_bookmark_added), toast());
        assertTrue(form.isFinishing());
        // an address already there keeps its entry
        assertEquals("t1", BrowserDataStore.getGroup(form, "BookMarks").getListLinkedmap().get("http://a.test/").getTitle());
        // Both cancel and back only close the home form.
        for (int id : new int[] {R.id.cancel_btn, R.id.back}) {
            form = form(home());
            form.findViewById(id).performClick();
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void homeReplacesTheSameAddressInPlaceAndStopsAt42() {
        storeHome(41);
        // An address already on the home list is replaced at its index instead of appended, and
        // the form still answers 1007.
        assertEquals(1007, shadowOf(ok(form(home()), "Three", "http://h3.test/")).getResultCode());
        // A new address is appended at index 41, making 42 entries.
        ok(form(home()), "New", "http://new.test/");
        List<HomeBean> saved = BrowserDataStore.getHomeList(RuntimeEnvironment.getApplication(), "Home").getList();
        assertEquals(42, saved.size());
        assertEquals("Three", saved.get(3).getTitle());
        assertEquals("http://new.test", saved.get(41).getHostUrlIcon());
        // At 42 entries the form neither saves, finishes nor toasts.
        int toasts = ShadowToast.shownToastCount();
        AddBookMarksActivity full = ok(form(home()), "More", "http://more.test/");
        assertFalse(full.isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(42, BrowserDataStore.getHomeList(full, "Home").getList().size());
    }
}
