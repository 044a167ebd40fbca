/*
 * Runs FileDownloader against a local HTTP server and checks the file it writes and the local
 * broadcasts it sends. Each test's server sends 3 MiB of the byte 7 for any path, with an HTML
 * content type for paths ending in .html and audio otherwise. A receiver collects every downloader
 * broadcast in order into the broadcasts list, which the tests compare against the expected action
 * sequences. Intents are handled on the test thread by calling onHandleIntent directly, then
 * idling the main looper so queued broadcasts get delivered.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * 3 MiB, filled with 7 in setUp, large enough that progress is reported twice before
     * completion.
     */
    static final byte[] BODY = new byte[3 * 1024 * 1024];
    HttpServer server;
    String baseUrl;
    /**
     * Filled by the receiver from setUp in delivery order; tests clear it to look at one step.
     */
    final List<Intent> broadcasts = new ArrayList<>();
    File dir;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(BODY, (byte) 7);
        // Port 0 lets the OS pick a free port; baseUrl is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The content type depends only on the extension, so a .html path triggers the
            // downloader's unacceptable-type rejection.
            String type = exchange.getRequestURI().getPath().endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg";
            exchange.getResponseHeaders().add("Content-Type", type);
            // A known length is sent, so the downloader can report a total and the final progress
            // equals it.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {FileDownloader.BROADCAST_DOWNLOADING, FileDownloader.BROADCAST_PROGRESS,
                FileDownloader.BROADCAST_DOWNLOADED, FileDownloader.BROADCAST_ERROR, FileDownloader.BROADCAST_CANCELLED}) {
            filter.addAction(action);
        }
        // An intent matches a filter only if the filter lists each of the intent's categories, so
        // DEFAULT is added for broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Calling onHandleIntent directly keeps the download on the test thread, so it has finished
     * when the call returns.
     */
    private FileDownloader run(Intent intent) {
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, intent).create().get();
        downloader.onHandleIntent(intent);
        // LocalBroadcastManager delivers through the main looper, so nothing reaches broadcasts
        // until this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return downloader;
    }

    /**
     * Targets the cache folder and rejects text/html responses.
     */
    private Intent download(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, baseUrl + path);
        intent.putExtra(FileDownloader.EXTRA_TO_PATH, dir.getAbsolutePath());
        intent.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, new ArrayList<>(Arrays.asList("text/html")));
        return intent;
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void downloadsIntoFolderAndBroadcastsProgress() throws Exception {
        run(download("track.mp3"));

        File file = new File(dir, "track.mp3");
        assertArrayEquals(BODY, java.nio.file.Files.readAllBytes(file.toPath()));
        // With a 3 MiB body, exactly one start, two progress updates and one done broadcast
        // arrive.
        assertEquals(Arrays.asList(FileDownloader.BROADCAST_DOWNLOADING, FileDownloader.BROADCAST_PROGRESS,
                FileDownloader.BROADCAST_PROGRESS, FileDownloader.BROADCAST_DOWNLOADED), actions());
        Intent done = broadcasts.get(3);
        // The done broadcast reports the full file path, made from the target folder and the URL's
        // last segment.
        assertEquals(file.getAbsolutePath(), done.getStringExtra(FileDownloader.EXTRA_TO_PATH));
        // The last progress broadcast has reached the full length, so progress and total are both
        // 3145728.
        assertEquals(BODY.length, broadcasts.get(2).getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
        assertEquals(BODY.length, broadcasts.get(2).getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
    }

    @Test
    public void errorPaths() {
        // No target path, so the request is rejected before any DOWNLOADING broadcast.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        missing.putExtra(FileDownloader.EXTRA_FROM_URI, baseUrl + "track.mp3");
        run(missing);
        assertEquals(Arrays.asList(FileDownloader.BROADCAST_ERROR), actions());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_parameters),
                broadcasts.get(0).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));

        broadcasts.clear();
        // An HTML response starts the download and then fails on its content type without leaving
        // the file behind.
        run(download("page.html"));
        assertEquals(Arrays.asList(FileDownloader.BROADCAST_DOWNLOADING, FileDownloader.BROADCAST_ERROR), actions());
        assertFalse(new File(dir, "page.html").exists());
    }

    @Test
    public void cancelWinsOverFinishedDownload() {
        Intent download = download("track.mp3");
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
        Intent cancel = new Intent("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.action.CANCEL");
        // No URI cancels whatever runs.
        cancel.putExtra(FileDownloader.EXTRA_TIMESTAMP, 0L);
        // The cancel goes through onStartCommand and is recorded before the download is handled.
        downloader.onStartCommand(cancel, 0, 1);
        // Drops whatever the cancel produced, so the check sees only broadcasts from the download.
        broadcasts.clear();
        // The download runs to the end on this thread, yet the earlier cancel still decides its
        // outcome.
        downloader.onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(actions().contains(FileDownloader.BROADCAST_CANCELLED));
        assertFalse(actions().contains(FileDownloader.BROADCAST_DOWNLOADED));
    }
}
