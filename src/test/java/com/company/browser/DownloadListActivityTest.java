/*
 * Drives the download feature end to end under Robolectric against a local RangeServer: a web
 * page's download listener, the storage permission flow, DownloadService started by hand from the
 * intents the activities queue, and DownloadListActivity's rows, pause and resume control and
 * edit-mode deletion. State is shared through the thread_info table, read here with ThreadDaoImpl
 * on the same application, and through files in the app's download directory. Downloads finish
 * asynchronously, so the tests poll with waitFor and drain the main looper before checking views.
 * Under Robolectric a started service is only recorded, so each queued intent must be run
 * explicitly with host.
 */
package com.company.browser;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.browser.db.ThreadDaoImpl;
import com.company.browser.download.RangeServer;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.downloadinfo.ThreadInfo;
import com.company.browser.service.DownloadService;
import com.company.browser.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import mobilebrowser.explore.webs.R;

import static com.company.browser.download.RangeServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ThreadDaoImpl dao = new ThreadDaoImpl(app);
    /**
     * The 20480 bytes served as a.bin; the first test splits them at 10240, so each half is 10.24
     * kB in the decimal units the list shows.
     */
    private final byte[] data = new byte[20480];
    private RangeServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Runs before anything is stored; the tests then expect thread_info to hold only the rows
        // they make.
        RangeServer.clearDownloads(app);
        // A fixed seed gives the same bytes on every run, and random content makes a misplaced or
        // repeated half fail the byte-for-byte check at the end of the first test.
        new Random(9).nextBytes(data);
        server = new RangeServer();
        server.files.put("/files/a.bin", data);
        // The directory the finished file is expected in; it is created so a.bin can be placed
        // there beforehand.
        dir = new File(ActivityUtils.getDownloadDir(app));
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, including one that failed while a request was held.
        server.stop();
    }

    @Test
    public void linkOnPageGivesAFileThatTheListPausesResumesAndDeletes() throws Exception {
        // An a.bin already in place makes the download take the name a(1).bin, which the rest of
        // the test checks.
        assertTrue(new File(dir, "a.bin").createNewFile());
        // The server stops after 10240 bytes until gate is counted down, which keeps the download
        // mid-way while it is paused.
        server.holdAt = 10240;
        MainActivity main = openWebPage();
        WebView web = main.findViewById(R.id.webView);
        // Calls the listener the page's WebView registered, as a tap on a download link would,
        // with a Content-Disposition filename and the 20480-byte length.
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/files/a.bin"), "",
                "attachment; filename=\"a.bin\"", "application/octet-stream", data.length);
        // Android asks for storage and the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both steps are needed: the shadow records the grant, while the activity only reacts
        // through onRequestPermissionsResult; 0 is PackageManager.PERMISSION_GRANTED for each of
        // the two permissions.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.toast_downloading), R.id.toast_tv));
        // Under Robolectric a started service is only recorded; host runs it from this intent.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals("a(1).bin", ((FileInfo) start.getSerializableExtra("fileInfo")).getFileName());
        host(start);
        // Waits for the one row to get its temp path and for that file to reach the 10240 bytes
        // the server lets through.
        waitFor(() -> {
            List<ThreadInfo> rows = dao.queryThreads("thread_info");
            return rows.size() == 1 && rows.get(0).getDownloadPath() != null
                    && new File(rows.get(0).getDownloadPath()).length() == 10240;
        });
        // Kept to show later that the pause stops writing and that completion removes this file.
        File temp = new File(dao.queryThreads("thread_info").get(0).getDownloadPath());

        // the menu's downloads, while the server holds back the second half
        DownloadListActivity list = Robolectric.buildActivity(DownloadListActivity.class, menuDownloads(main)).setup().get();
        ListView listView = list.findViewById(R.id.download_list);
        waitFor(() -> listView.getChildCount() == 1);
        View row = listView.getChildAt(0);
        assertEquals("a(1).bin", text(row, R.id.file_name_tv));
        // download_stop marks a running download; the tap on the progress area pauses it through
        // another service start.
        assertEquals(R.drawable.download_stop, image(row.findViewById(R.id.downloadControl_btn)));
        row.findViewById(R.id.progress_layout).performClick();
        host(shadowOf(list).getNextStartedService());
        // Drains the main thread so the row redraws with download_down, the paused icon.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.download_down, image(row.findViewById(R.id.downloadControl_btn)));
        // Releases the held request; once it ends the temp file must still be 10240 bytes, so
        // nothing past the pause was written.
        server.gate.countDown();
        waitFor(RangeServer::downloadsIdle);
        assertEquals(10240, temp.length());
        // the list opened again shows the size stored at the pause
        ListView reopened = Robolectric.buildActivity(DownloadListActivity.class).setup().get().findViewById(R.id.download_list);
        waitFor(() -> reopened.getChildCount() == 1);
        // 10240 / 1000 = 10.24 and 20480 / 1000 = 20.48: sizes are shown in units of 1000 bytes.
        assertEquals("10.24 kB/20.48 kB", text(reopened.getChildAt(0), R.id.FileSize_tv));

        // The second tap resumes; the service started from it must ask only for the remaining
        // bytes.
        row.findViewById(R.id.progress_layout).performClick();
        host(shadowOf(list).getNextStartedService());
        File done = new File(dir, "a(1).bin");
        waitFor(() -> done.exists() && RangeServer.downloadsIdle());
        // The requests are recorded in order: the first from 0, then one from 10240, so the resume
        // does not fetch the first half again.
        assertEquals(Arrays.asList("bytes=0-20480", "bytes=10240-20480"), server.ranges);
        // The finished file must equal the served bytes exactly, which checks that the two halves
        // were joined at the right offset.
        assertArrayEquals(data, Files.readAllBytes(done.toPath()));
        assertFalse(temp.exists());
        // The completion toast names the download directory followed by a slash.
        assertTrue(ShadowToast.showedCustomToast(list.getString(R.string.toast_stored_in) + dir + "/", R.id.toast_tv));
        // resumed at 10240 of 20480 bytes: 10240 / 1024 * 100 / (20480 / 1024) = 1000 / 20 = 50
        Intent resumed = shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_UPDATE".equals(i.getAction())
                && i.getLongExtra("download_size", 0) == 10240).findFirst().get();
        // Read from the update broadcast whose download_size equals the resume point, not from a
        // later one.
        assertEquals(50, resumed.getIntExtra("progress", 0));
        // Once finished the row shows full size over full size and hides its progress bar.
        assertEquals("20.48 kB/20.48 kB", text(row, R.id.FileSize_tv));
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());

        // edit mode: select all through the back image, delete with the files
        row.performLongClick();
        list.findViewById(R.id.back).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Ticks the popup's option to remove files too, so a(1).bin must disappear along with the
        // row.
        popup.findViewById(R.id.select_deletefile_layout).performClick();
        popup.findViewById(R.id.ok_btn).performClick();
        // Drains the main thread so the deletion's view updates are done before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(done.exists());
        assertTrue(dao.queryThreads("thread_info").isEmpty());
        // With no rows left the list is empty, gifView takes its place and the edit bar is hidden.
        assertEquals(0, listView.getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.gifView).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.delete_layout).getVisibility());
    }

    @Test
    public void refusedStorageAsksAgainThenOpensSettings() {
        MainActivity main = openWebPage();
        // Storage was never granted here, so tapping the menu's downloads item asks for the
        // permission instead of opening the list.
        menuDownloads(main);
        // askAgain true means Android would still show a rationale, so the activity offers a
        // dialog whose button asks again.
        refuse(main, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_Sure), text(dialog.getWindow().getDecorView(), R.id.delete_btn));
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        dialog.findViewById(R.id.delete_btn).performClick();
        // A new request object shows the button asked again rather than leaving the first request
        // in place.
        assertNotSame(first, shadowOf(main).getLastRequestedPermission());

        // With no rationale the prompts are off for good; nothing starts until the dialog's
        // button, now labelled for settings, is tapped.
        refuse(main, false);
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_settings), text(dialog.getWindow().getDecorView(), R.id.delete_btn));
        dialog.findViewById(R.id.delete_btn).performClick();
        // The button opens this app's details screen in system settings, for a result with request
        // code 4.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(4, settings.requestCode);
    }

    @Test
    public void listShowsNewestFirstAndEditModeDeletesTheCheckedRowOnly() throws Exception {
        // A finished download's file already on disk, 3 bytes long, so its row can show 3 B/3 B.
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), new byte[3]);
        // a paused download, 5,000,000 of 20,000,000 bytes: 100 * 5000 / 20000 = 25
        dao.insertThread(new ThreadInfo("1", server.url("/movie.mp4"), "movie.mp4", "", 0, 20000000, 5000000));
        // The finished row: 3 of 3 bytes, with a path to the real file.
        ThreadInfo finished = new ThreadInfo("2", server.url("/song.mp3"), "song.mp3", "2", 0, 3, 3);
        finished.setDownloadPath(song.getPath());
        dao.insertThread(finished);
        // Only create runs here, so the loader can finish before the main thread handles its
        // result.
        ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class).create();
        ListView listView = controller.get().findViewById(R.id.download_list);
        // the loader done and the main thread not yet run: the rows reach the adapter only along
        // with the list's notification
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Polls up to 500 times at 10 ms, about 5 seconds, for the loader to post work to the
            // main looper.
            Thread.sleep(10);
        }
        // ListView's getCount is the count it took at its last notification; a mismatch with the
        // adapter is the state ListView rejects at layout.
        assertEquals(listView.getCount(), listView.getAdapter().getCount());
        // The rest of the lifecycle lets the posted result run and the rows lay out.
        DownloadListActivity list = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> listView.getChildCount() == 2);
        // lets the uptime pass the delete tap's 500 ms guard
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The song row comes first though it was inserted second: the list shows the newest first.
        View songRow = listView.getChildAt(0), movieRow = listView.getChildAt(1);
        assertEquals("song.mp3", text(songRow, R.id.file_name_tv));
        // Icons follow the file type: voice_img for the .mp3, video_img for the .mp4.
        assertEquals(R.drawable.voice_img, image(songRow.findViewById(R.id.fileIcon_img)));
        assertEquals("3 B/3 B", text(songRow, R.id.FileSize_tv));
        assertEquals(View.GONE, songRow.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.video_img, image(movieRow.findViewById(R.id.fileIcon_img)));
        assertEquals(25, ((ProgressBar) movieRow.findViewById(R.id.progressBar)).getProgress());
        // The partial movie row shows download_down, the paused state, since no service runs for
        // it.
        assertEquals(R.drawable.download_down, image(movieRow.findViewById(R.id.downloadControl_btn)));

        // back_img's background tells whether every row is checked: unselect with one of two
        // checked, select with both.
        ImageView back = list.findViewById(R.id.back_img);
        movieRow.performLongClick();
        movieRow.findViewById(R.id.check_layout).performClick();
        assertEquals(R.drawable.bookmarks_unselect, background(back));
        songRow.findViewById(R.id.check_layout).performClick();
        assertEquals(R.drawable.bookmarks_select, background(back));
        // Cancel leaves edit mode and hides the check areas without deleting anything.
        list.findViewById(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(View.GONE, movieRow.findViewById(R.id.check_layout).getVisibility());

        // This time only the song is checked and the popup's delete-files option is left off.
        songRow.performLongClick();
        songRow.findViewById(R.id.check_layout).performClick();
        list.findViewById(R.id.delete_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Without that option the file stays on disk while its row and database entry go.
        assertTrue(song.exists());
        assertEquals(1, dao.queryThreads("thread_info").size());
        assertEquals("movie.mp4", text(listView.getChildAt(0), R.id.file_name_tv));
        // Edit mode stays on after the delete; the first back only leaves it, a volume key does
        // nothing, and the second back finishes the activity.
        assertEquals(View.VISIBLE, list.findViewById(R.id.delete_layout).getVisibility());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, list.findViewById(R.id.delete_layout).getVisibility());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(list.isFinishing());
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
    }

    private MainActivity openWebPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows the server's /page in the browser so the WebView's download listener and the menu
        // are on screen.
        main.switchToWebPage(1, server.url("/page"), "page");
        // also lets the uptime pass the 500 ms guard of the menu and delete taps
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    private Intent menuDownloads(MainActivity main) {
        // Taps the menu, then its downloads item in the popup; returns the activity intent that
        // was started, or null when none was, as while permission is being asked.
        main.findViewById(R.id.menu_layout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.goDown).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void refuse(MainActivity main, boolean askAgain) {
        // Answers the last permission request with -1, PackageManager.PERMISSION_DENIED, for both
        // permissions, after setting whether Android would show a rationale for each.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, askAgain);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, askAgain);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
    }

    /** The service as the host starts it. */
    private static void host(Intent intent) {
        // create and then one startCommand with start id 1, the calls the system makes for a first
        // start.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View view) {
        // The resource id the drawable was made from, so icons compare as R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int background(View view) {
        // The same for a view's background.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
