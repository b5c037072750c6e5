/*
 * Robolectric tests that start DownloadService with ACTION_START against a local RangeServer. Each
 * test then checks the broadcast that ended the download, the Range headers the server saw and the
 * bytes left in the download folder. setUp empties the stored download rows, fills a 700-byte
 * payload and serves it at /b.txt. download() counts the broadcasts already sent, starts the
 * service and, through waitFor, pumps the main looper until a finish or fail broadcast follows
 * that count and the download pool has no running task. partial() seeds a stored row and its ".md"
 * temp file so a test can resume a download.
 */
package com.company.browser.download;

import android.app.Application;
import android.content.Intent;

import com.company.browser.bean.DownloadThreadInfoBean;
import com.company.browser.bean.DownloadThreadListBean;
import com.company.browser.db.ThreadDaoImpl;
import com.company.browser.downloadinfo.FileInfo;
import com.company.browser.downloadinfo.ThreadInfo;
import com.company.browser.service.DownloadService;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.ActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.company.browser.download.RangeServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * The service's broadcasts are read back from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every byte is 7, so assertArrayEquals catches both a wrong length and zero-filled gaps.
     */
    private final byte[] data = new byte[700];
    private RangeServer server;
    private String dir;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the ids returned by insertThread belong to this test alone; the
        // test that reads queryThreads(...).get(0) relies on there being one row.
        RangeServer.clearDownloads(app);
        Arrays.fill(data, (byte) 7);
        server = new RangeServer();
        server.files.put("/b.txt", data);
        // Expected paths are written as dir plus a file name, which must match the strings the
        // service broadcasts and stores.
        dir = ActivityUtils.getDownloadDir(app);
    }

    @After
    public void tearDown() {
        // stop() counts down the gate before shutting down, so no handler thread stays parked on a
        // held response.
        server.stop();
    }

    @Test
    public void failingServerIsTriedThreeTimesThenReportedAsFailed() throws Exception {
        // /gone.txt is not in server.files, so every request gets a 500; with a known size of 100,
        // each attempt asks for bytes=0-100, and the test expects exactly three such attempts.
        Intent fail = download(new FileInfo("1", server.url("/gone.txt"), "gone.txt", 100, 0, ""));
        assertEquals("ACTION_FAIL", fail.getAction());
        assertEquals(dir + "gone.txt", fail.getStringExtra("downloadPath"));
        assertEquals(Collections.nCopies(3, "bytes=0-100"), server.ranges);
        // A failed task must no longer be registered under its id in the service's task map.
        assertFalse(DownloadService.downloadTasks.containsKey(((FileInfo) fail.getSerializableExtra("fileInfo")).getId()));
    }

    @Test
    public void unknownSizeIsAskedOfTheServerAndFailsWithoutOne() throws Exception {
        // A size of -1 makes the service first ask without a Range header (recorded as "null"),
        // take 700 from the reply's Content-Length, and then request bytes=0-700.
        Intent done = download(new FileInfo("1", server.url("/b.txt"), "b.txt", -1, 0, ""));
        assertEquals("ACTION_FINISHED", done.getAction());
        assertEquals(700, done.getLongExtra("total_size", 0));
        assertEquals(Arrays.asList("null", "bytes=0-700"), server.ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "b.txt").toPath()));
        // under 1024 bytes the unit is 1: 700 * 100 / 700
        Intent progress = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "ACTION_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(100, progress.getIntExtra("progress", 0));

        server.ranges.clear();
        // With chunked set, the server sends no Content-Length, so the sizing request yields no
        // size and the download must fail after that one request; a new id and name keep it apart
        // from the b.txt just finished.
        server.chunked = true;
        assertEquals("ACTION_FAIL", download(new FileInfo("2", server.url("/b.txt"), "c.txt", -1, 0, "")).getAction());
        assertEquals(Collections.singletonList("null"), server.ranges);
    }

    @Test
    public void storedTempNameOutsideTheFolderIsRefused() throws Exception {
        String url = server.url("/b.txt");
        // The row's id must match both the saved thread list entry and the temp file suffix.
        String id = new ThreadDaoImpl(app).insertThread(new ThreadInfo("1", url, "b.txt", "", 0, 700, 0));
        DownloadThreadInfoBean stored = new DownloadThreadInfoBean();
        stored.setId(id);
        stored.setUrl(url);
        // A temp name starting with "../" points outside the download folder.
        stored.setDownload_file_name("../b.txt.md" + id);
        DownloadThreadListBean list = new DownloadThreadListBean();
        list.setList(new ArrayList<>(Collections.singletonList(stored)));
        BrowserDataStore.saveDownloadThreadList(app, "DownloadThread", list);

        // The service must fail before contacting the server and must not create the file one
        // folder up.
        assertEquals("ACTION_FAIL", download(new FileInfo(id, url, "b.txt", 700, 0, "")).getAction());
        assertEquals(Collections.emptyList(), server.ranges);
        assertFalse(new File(dir + "../b.txt.md" + id).exists());
    }

    @Test
    public void finishedTempFileBesideATakenNameIsStoredUnderTheFreeName() throws Exception {
        // A 3-byte b.txt takes the plain name, while partial(data) leaves a temp file that already
        // holds all 700 bytes.
        Files.write(new File(dir, "b.txt").toPath(), new byte[3]);
        String id = partial(data);
        Intent done = download(new FileInfo(id, server.url("/b.txt"), "b.txt", 700, 0, ""));
        // The finished temp file moves to the first free "(n)" name, b(1).txt, the stored row
        // records that path, and the older b.txt keeps its 3 bytes.
        assertEquals(dir + "b(1).txt", done.getStringExtra("downloadPath"));
        assertEquals(dir + "b(1).txt", new ThreadDaoImpl(app).queryThreads("thread_info").get(0).getDownloadPath());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "b(1).txt").toPath()));
        assertEquals(3, new File(dir, "b.txt").length());
        // the same when the bytes come from the server
        Intent fetched = download(new FileInfo("2", server.url("/b.txt"), "b.txt", 700, 0, ""));
        // With b.txt and b(1).txt both taken, a fresh download under id "2" lands at b(2).txt.
        assertEquals(dir + "b(2).txt", fetched.getStringExtra("downloadPath"));
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeWritesTheWholeFileOnce() throws Exception {
        // The server answers bytes=300-700 with a 200 and all 700 bytes, so the 300 bytes already
        // in the temp file must be dropped rather than kept in front, or the file would grow to
        // 1000 bytes.
        server.ignoreRange = true;
        String id = partial(Arrays.copyOf(data, 300));
        assertEquals("ACTION_FINISHED", download(new FileInfo(id, server.url("/b.txt"), "b.txt", 700, 0, "")).getAction());
        // A single request: the full reply completes the file without a retry.
        assertEquals(Collections.singletonList("bytes=300-700"), server.ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "b.txt").toPath()));
    }

    /** A stored download of b.txt whose temp file holds these bytes; its id. */
    private String partial(byte[] bytes) throws Exception {
        // insertThread returns the id under which the service finds this row; the temp file is
        // named after the file plus ".md" and that id, where the service looks for bytes already
        // fetched.
        String id = new ThreadDaoImpl(app).insertThread(new ThreadInfo("1", server.url("/b.txt"), "b.txt", "", 0, 700, 0));
        Files.write(new File(dir, "b.txt.md" + id).toPath(), bytes);
        return id;
    }

    /** Starts the download as the host starts DownloadService; its finish or fail broadcast. */
    private Intent download(FileInfo info) throws Exception {
        // The shadow keeps every broadcast since the test began, so only those after this count
        // belong to this download.
        int before = shadowOf(app).getBroadcastIntents().size();
        Intent intent = new Intent(app, DownloadService.class).setAction("ACTION_START").putExtra("fileInfo", info);
        // startCommand(0, 1) runs onStartCommand as the system would; the transfer itself runs on
        // DownloadTaskPool, off the test thread.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Also waiting for an idle pool lets the worker finish its file and database writes before
        // the test asserts on them.
        waitFor(() -> end(before) != null && RangeServer.downloadsIdle());
        return end(before);
    }

    private Intent end(int from) {
        // a copy: the worker thread may still be broadcasting
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        // The first ending broadcast wins; progress updates in between are skipped.
        for (Intent intent : sent.subList(from, sent.size())) {
            if ("ACTION_FINISHED".equals(intent.getAction()) || "ACTION_FAIL".equals(intent.getAction())) {
                return intent;
            }
        }
        // null means the download has not ended yet, which keeps waitFor looping.
        return null;
    }
}
