/*
 * Main screen that swaps three fragments (home, web page and search input) in one container by
 * hiding the current one and adding or showing the target. Callers that pass values store a Bundle
 * in args before switching, and getArgs returns the latest one until the next such call replaces
 * it. What the back key does depends on currentIndex: two presses within 500 ms on home exit,
 * search returns to home, and the web page navigates back. Results from the page list activity
 * choose the fragment to show by result code.
 */
package com.company.browser;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.company.browser.db.DownloadDbHelper;
import com.company.browser.myFragment.HomeFragment;
import com.company.browser.myFragment.HomeSearchInputFragment;
import com.company.browser.myFragment.WebPageFragment;
import com.company.browser.service.DownloadService;
import com.company.browser.view.CustomToast;

import mobilebrowser.explore.webs.R;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The fragment now shown; switchFragment hides it before showing the target and then replaces
     * it.
     */
    public Fragment currentFragment;
    /**
     * The indices are fixed: 0 is home, 1 is the web page and 2 is search input. onKeyDown casts
     * currentFragment on that basis. After a recreation onCreate puts the restored fragments in
     * their places.
     */
    public Fragment[] fragments = {
            new HomeFragment(),
            new WebPageFragment(),
            new HomeSearchInputFragment()
    };
    private int currentIndex = 0;
    private FrameLayout container;
    /**
     * A new transaction is begun for every switch, because a committed transaction cannot be used
     * again.
     */
    private FragmentTransaction fragmentTransaction;
    private Bundle args;
    /**
     * Public flag set from the "addnew" result extra just before a switch.
     */
    public boolean addNew = false;

    public int pendingFragmentId = -1;
    public boolean hasPendingResult = false;

    private void initViews() {
        container = (FrameLayout) findViewById(R.id.layout);
        container.setOnClickListener(this);
    }

    /**
     * Adds the first fragment under the tag of its index; onCreate relies on these index tags to
     * find the fragments after a recreation.
     */
    private void showInitialFragment() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment == null) {
            currentFragment = fragments[currentIndex];
        }
        fragmentTransaction.add(R.id.layout, currentFragment, "" + currentIndex);
        fragmentTransaction.commit();
    }

    /**
     * A fragment is added under its index tag the first time it is shown and only shown after
     * that, so each fragment is attached once and keeps its state while hidden.
     */
    public void switchFragment(int index) {
        currentIndex = index;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment targetFragment = fragments[currentIndex];
        if (!targetFragment.isAdded()) {
            fragmentTransaction.hide(currentFragment).add(R.id.layout, targetFragment, "" + currentIndex).commit();
        } else {
            fragmentTransaction.hide(currentFragment).show(targetFragment).commit();
        }
        currentFragment = targetFragment;
    }

    public void switchFragmentWithBack(int index, int backFragment, boolean isRefresh) {
        // args is replaced before switchFragment, so the new values are in place when the switch
        // is committed.
        args = new Bundle();
        args.putInt("backFragment", backFragment);
        args.putBoolean("isRefresh", isRefresh);
        switchFragment(index);
    }

    public void switchFragmentWithArgs(int index, Bundle bundle) {
        args = bundle;
        switchFragment(index);
    }

    public void switchToSearch(int index, String webUrl) {
        args = new Bundle();
        // The string concatenation stores a null webUrl as the text "null".
        args.putString("edtStr", "" + webUrl);
        args.putBoolean("isSearch", false);
        args.putBoolean("isRefresh", true);
        switchFragment(index);
    }

    public void switchToWebPage(int index, String webUrl, String title) {
        args = new Bundle();
        args.putString("webUrl", "" + webUrl);
        args.putString("title", "" + title);
        args.putBoolean("addnew", false);
        switchFragment(index);
    }

    public void switchFragmentRefresh(int index, boolean isRefresh) {
        args = new Bundle();
        args.putBoolean("isRefresh", isRefresh);
        switchFragment(index);
    }

    private boolean showExitToast = true;

    CustomToast exitToast;

    /**
     * Keeps the toast in exitToast so that a quick second back press can cancel it.
     */
    public void showExitHint(String hint) {
        exitToast = CustomToast.makeToast(MainActivity.this, hint);
        exitToast.show();
    }

    public void setShowExitToast(boolean showExitToast) {
        this.showExitToast = showExitToast;
    }

    /**
     * Sends the current index to the page list; its reply comes back through onActivityResult.
     */
    public void openPageList() {
        Intent intent = new Intent(MainActivity.this, PageListActivity.class);
        intent.putExtra("mainFragmentID", currentIndex);
        startActivityForResult(intent, 1004);
    }

    public void switchFragmentWithResult(int index, Bundle bundle) {
        args = bundle;
        switchFragment(index);
    }

    public Bundle getArgs() {
        return args;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Chooses by result code rather than request code. 1005 switches to the index in the
        // reply, and 1008 also hands all the reply extras over as args. Both need the
        // "mainFragmentID" extra and fall back to index 0.
        switch (resultCode) {
            case 1005:
                if (data.hasExtra("mainFragmentID")) {
                    addNew = data.getBooleanExtra("addnew", false);
                    switchFragment(data.getIntExtra("mainFragmentID", 0));
                }
                break;
            case 1008:
                if (data.hasExtra("mainFragmentID")) {
                    addNew = data.getBooleanExtra("addnew", false);
                    Bundle bundle = data.getExtras();
                    switchFragmentWithResult(data.getIntExtra("mainFragmentID", 0), bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initViews();
        // A fresh start shows home, and a recreation uses the fragments the fragment manager
        // restored.
        if (savedInstanceState == null) {
            showInitialFragment();
        } else {
            // The fragment manager has brought back the fragments under their index tags. The
            // array takes them over, and the one that was shown is current again.
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("" + i);
                if (restored != null) {
                    fragments[i] = restored;
                    if (!restored.isHidden()) {
                        currentIndex = i;
                        currentFragment = restored;
                    }
                }
            }
        }
    }

    /**
     * Closes the shared download database helper only when DownloadService holds no tasks; any
     * exception is printed and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            boolean downloading = false;
            if (DownloadService.downloadTasks.keySet().iterator().hasNext())
                downloading = true;
            if (!downloading) {
                DownloadDbHelper.getInstance(this).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last first back press on home; it is reset to 0 when the activity exits.
     */
    long lastBackPressTime = 0;


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses count as a double press when they are at most 500 ms apart. For
            // example, a press at 10,000 ms resets the home fragment's state, records the time and
            // shows the hint. A press at 10,400 ms then cancels the hint and finishes, while one
            // at 10,600 ms counts as a new first press.
            if (currentIndex == 0) {
                long tempTime = SystemClock.elapsedRealtime();

                if (tempTime - lastBackPressTime <= 500) {
                    lastBackPressTime = 0;
                    if (exitToast != null)
                        exitToast.cancel();
                    finish();
                } else {
                    HomeFragment homeFragment = (HomeFragment) currentFragment;
                    homeFragment.clearDeleteState();
                    homeFragment.handleBack();
                    lastBackPressTime = tempTime;
                    // setShowExitToast decides whether this exit hint appears.
                    if (showExitToast) {
                        showExitHint(getString(R.string.exit_app));
                    }
                    handled = true;
                }
                return handled;
            } else if (currentIndex == 2) {
                switchFragmentRefresh(0, true);
                handled = true;
                return handled;
            } else {
                // Back on the web page asks the fragment to go back. This branch always consumes
                // the key, so the activity does not close from here.
                if (currentIndex == 1) {
                    WebPageFragment webPageFragment = (WebPageFragment) currentFragment;
                    webPageFragment.goBack();
                }
                handled = true;
                return handled;
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

    }
}
