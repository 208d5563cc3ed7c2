/*
 * Tests CommonDownloader against a local HttpServer on a free loopback port that serves 300,000
 * seeded random bytes. The server records each Range header in mRanges. For /app.apk it answers
 * 206 from the range's start; any other path gets a 200 with the whole body. The listener turns
 * each callback into a string in mEvents and releases mStarted on onStart. start() repeats
 * download() until that start is seen, and end() reads events up to the first one that is not
 * progress. While mGate is set, the server stalls halfway, so a cancel lands mid-transfer.
 */
package com.quamedex.bases.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled in setUp from Random(7), so every run serves the same bytes and assertArrayEquals can
     * compare the target byte for byte.
     */
    private final byte[] mData = new byte[300_000];
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> mRanges = new LinkedBlockingQueue<>();
    /**
     * Gets one permit per onStart; start() takes exactly one to know the download it launched has
     * begun.
     */
    private final Semaphore mStarted = new Semaphore(0);
    /** While set, the server sends the first half of the file, then waits for it. */
    private volatile CountDownLatch mGate;
    private HttpServer mServer;
    private final CommonDownloader mDownloader = new CommonDownloader();

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(mData);
        // Port 0 lets the system choose a free port, which url() reads back from getAddress().
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the file from the Range header's start; /whole.apk ignores ranges.
        mServer.createContext("/", ex -> {
            // String.valueOf turns a missing header into "null", so mRanges then holds "null"
            // rather than nothing.
            String range = String.valueOf(ex.getRequestHeaders().getFirst("Range"));
            mRanges.add(range);
            boolean ranges = ex.getRequestURI().getPath().equals("/app.apk");
            // The regex keeps the digits between the leading non-digits and the dash, e.g.
            // "bytes=150000-" gives 150000.
            int from = ranges ? Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1")) : 0;
            if (ranges) {
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
                // From 150000 this reads "bytes 150000-299999/300000".
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (mData.length - 1) + "/" + mData.length);
            }
            // The declared length is only what remains, e.g. 300000 - 150000 = 150000 bytes.
            ex.sendResponseHeaders(ranges ? 206 : 200, mData.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // Read once, so a test clearing mGate mid-response does not change how this
                // response is split.
                CountDownLatch gate = mGate;
                // Without a gate, half equals from, so the first write is empty and the second
                // sends the rest; with a gate, the first write ends at byte 150000.
                int half = gate == null ? from : mData.length / 2;
                out.write(mData, from, half - from);
                out.flush();
                if (gate != null) {
                    // Bounded at 10 s, so a test that never counts down cannot hold the server
                    // thread forever.
                    gate.await(10, TimeUnit.SECONDS);
                }
                out.write(mData, half, mData.length - half);
            } catch (Exception e) {
                // the client went away
            }
        });
        mServer.start();
        mDownloader.setListener(new IDownloader.Listener() {
            @Override
            public void onStart() {
                mStarted.release();
            }

            @Override
            public void onProgress(long current, long total) {
                mEvents.add("progress " + current + "/" + total);
            }

            @Override
            public void onComplete(File file) {
                mEvents.add("complete " + file.getName());
            }

            @Override
            public void onPause() {
                mEvents.add("pause");
            }

            @Override
            public void onError(Throwable e) {
                // Only the simple class name is kept, e.g. "error HttpException", so assertions
                // don't depend on messages.
                mEvents.add("error " + e.getClass().getSimpleName());
            }
        });
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /** A task that has just told its end is let go right after; till then download() is ignored. */
    private void start(String path, File target) throws InterruptedException {
        // Up to 500 tries of 10 ms each, about 5 s, because download() is ignored until the
        // previous task has been let go.
        for (int i = 0; i < 500; i++) {
            mDownloader.download(url(path), target);
            if (mStarted.tryAcquire(10, TimeUnit.MILLISECONDS)) {
                return;
            }
        }
    }

    /** The next completion, pause or error, with the last progress before it. */
    private String end() throws InterruptedException {
        String progress = "";
        // Each poll waits up to 10 s; a null poll ends the loop with "timeout".
        for (String e = mEvents.poll(10, TimeUnit.SECONDS); e != null; e = mEvents.poll(10, TimeUnit.SECONDS)) {
            if (!e.startsWith("progress")) {
                return progress + e;
            }
            // Only the latest progress is kept, ending in ", " so it joins the end event, e.g.
            // "progress 300000/300000, complete app.apk".
            progress = e + ", ";
        }
        return "timeout";
    }

    @Test
    public void cancelledDownloadResumesWhereItStopped() throws Exception {
        File target = new File(folder.getRoot(), "app.apk");
        // Bytes go to the target's path plus "_bak" while downloading; the target itself appears
        // only once complete, as the asserts below check.
        File bak = new File(target.getPath() + "_bak");
        mGate = new CountDownLatch(1);
        start("/app.apk", target);
        // Polls for about 10 s at most, until the backup holds at least 150000 bytes, which is all
        // the gated server sends before stalling.
        for (int i = 0; i < 1000 && bak.length() < mData.length / 2; i++) {
            Thread.sleep(10);
        }
        // Cancel comes before opening the gate, so the server's second write meets a cancelled
        // client instead of letting the download complete.
        mDownloader.cancel();
        mGate.countDown();
        assertTrue(end().endsWith("pause"));
        long stopped = bak.length();
        // The pause keeps at least the first half but never the whole file.
        assertTrue(stopped >= mData.length / 2 && stopped < mData.length);
        assertFalse(target.exists());

        // Without the gate, the server streams from the range start in one go.
        mGate = null;
        mRanges.clear();
        start("/app.apk", target);
        // Progress reports the full file's total, not just the resumed part.
        assertEquals("progress " + mData.length + "/" + mData.length + ", complete app.apk", end());
        // The resumed request starts at exactly the backup's length, e.g. "bytes=150000-" if the
        // pause kept 150000 bytes.
        assertEquals("bytes=" + stopped + "-", mRanges.take());
        assertArrayEquals(mData, Files.readAllBytes(target.toPath()));
        assertFalse(bak.exists());
    }

    @Test
    public void failedAndRangelessAnswers() throws Exception {
        File target = new File(folder.getRoot(), "whole.apk");
        // HttpServer picks the most specific context, so this path bypasses "/"; -1 sends no body.
        mServer.createContext("/gone.apk", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        start("/gone.apk", target);
        assertEquals("error HttpException", end());

        // A server that ignores Range sends the whole file: a partial backup is written over.
        Files.write(new File(target.getPath() + "_bak").toPath(), new byte[1000]);
        start("/whole.apk", target);
        assertEquals("progress " + mData.length + "/" + mData.length + ", complete whole.apk", end());
        assertArrayEquals(mData, Files.readAllBytes(target.toPath()));
    }
}
