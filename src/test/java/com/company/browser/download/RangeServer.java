/*
 * Serves byte arrays from a JDK HttpServer on a free loopback port, running each request on a
 * thread from a cached pool. The test thread fills files and sets the volatile flags while handler
 * threads read them, so each request sees the latest setting. The static helpers serve the
 * download tests: clearDownloads resets the stored rows, downloadsIdle checks the service's pool,
 * and waitFor pumps the Robolectric main looper so the service's broadcasts are delivered while
 * the test waits.
 */
package com.company.browser.download;

import android.content.Context;

import com.company.browser.db.ThreadDaoImpl;
import com.company.browser.downloadinfo.ThreadInfo;
import com.company.browser.service.DownloadTaskPool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * Serves files on 127.0.0.1 and honours Range requests; unknown paths answer 500. With holdAt set,
 * a response starting before it sends the bytes up to holdAt and waits for the gate.
 */
public class RangeServer {
    /**
     * Keyed by request path, e.g. "/b.txt".
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The Range header of every request, "null" without one. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * A single count: once opened it stays open, so every later held response continues at once.
     */
    public final CountDownLatch gate = new CountDownLatch(1);
    /**
     * At -1, or any value not past a request's start, the whole range is sent without waiting.
     */
    public volatile int holdAt = -1;
    /** Sends no Content-Length. */
    public volatile boolean chunked;
    /** Answers every request with the whole file and a 200. */
    public volatile boolean ignoreRange;
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public RangeServer() throws IOException {
        // Port 0 lets the system choose a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        gate.countDown();
        server.stop(0);
        threads.shutdownNow();
    }

    private void serve(HttpExchange exchange) {
        byte[] data = files.get(exchange.getRequestURI().getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Recorded before ignoreRange drops it, so tests see what the client actually sent.
        ranges.add(String.valueOf(range));
        range = ignoreRange ? null : range;
        try {
            if (data == null) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            int start = 0, end = data.length - 1;
            if (range != null) {
                // "bytes=300-700" on a 700-byte file gives start 300 and end min(699, 700) = 699,
                // so Content-Range reads "bytes 300-699/700"; for "bytes=300-" split yields only
                // "300" and end stays the last index.
                String[] bounds = range.substring("bytes=".length()).split("-");
                start = Integer.parseInt(bounds[0]);
                if (bounds.length > 1) {
                    end = Math.min(end, Integer.parseInt(bounds[1]));
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
            // A length of 0 makes HttpServer use chunked encoding; otherwise 300-699 declares 400
            // bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : end - start + 1);
            OutputStream out = exchange.getResponseBody();
            // With holdAt 200 and start 0, bytes 0-199 are written and flushed, and the rest waits
            // up to 10 s for the gate; if that wait times out, the rest is never sent.
            int held = holdAt > start ? holdAt : end + 1;
            out.write(data, start, held - start);
            out.flush();
            if (held <= end && gate.await(10, TimeUnit.SECONDS)) {
                out.write(data, held, end + 1 - held);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            // Closing in finally ends the exchange on every path, the 500 included.
            exchange.close();
        }
    }

    /** Starts from an empty download table: the database helper outlives each test's app. */
    public static void clearDownloads(Context context) {
        ThreadDaoImpl dao = new ThreadDaoImpl(context);
        for (ThreadInfo row : dao.queryThreads("thread_info")) {
            dao.deleteThread(row.getId());
        }
    }

    /** True while no download runs on the pool. */
    public static boolean downloadsIdle() {
        // Zero also holds before a submitted task has started, so callers pair it with another
        // condition, as download() pairs it with the ending broadcast.
        return ((ThreadPoolExecutor) DownloadTaskPool.executor).getActiveCount() == 0;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition fails; fail throws, ending the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each pass sleeps 20 ms, then runs what is queued on the main looper, where posted
            // work and broadcasts are delivered.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A last idle runs anything queued by the step that made the condition true.
        ShadowLooper.idleMainLooper();
    }
}
