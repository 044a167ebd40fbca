/*
 * Robolectric tests that drive AudioCacheService through start commands and direct calls, then run
 * the services it starts by hand on the test thread. A local HTTP server serves body, and every
 * cache broadcast is recorded in sent by its last name segment. The tests cover download, save and
 * load, the already-cached case, cancel, delete, switching and merging caches, and
 * least-recently-used eviction in AudioCacheMap. Results posted to the main looper only show up
 * after a test idles it.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action, extra and broadcast name the service uses.
     */
    static final String X = "com.example.djsiulyangkaliancariofflinefullbass.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds broadcasts in arrival order, trimmed to their suffix, such as "DOWNLOADED".
     */
    final List<String> sent = new ArrayList<>();
    /** The served file; a request for /held waits for release. */
    byte[] body = new byte[1000];
    /**
     * requested opens once a /held request reaches the server, and release lets that request
     * answer. Together they keep a download in flight until the test has sent its cancel.
     */
    final CountDownLatch requested = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    String url;
    ServiceController<AudioCacheService> c;
    AudioCacheService svc;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().startsWith("/held")) {
                requested.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // body is read per request, so reassigning it changes the size of the next download.
            // Its length is sent as Content-Length.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.mp3";
        // AsyncTask work runs inline on the calling thread, and its results are posted to the main
        // looper for the tests to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        c = Robolectric.buildService(AudioCacheService.class).create();
        svc = c.get();
        IntentFilter f = new IntentFilter();
        for (String a : "ALREADY_IN_CACHE DOWNLOADING DOWNLOADED DELETED SAVED LOADED ERROR".split(" ")) {
            f.addAction(X + "AudioCache.broadcast." + a);
        }
        // An intent's categories must all be in the filter, so this lets broadcasts carrying the
        // default category match.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the prefix plus "AudioCache.broadcast." (21 characters), so the action
                // ending ".DOWNLOADED" is stored as "DOWNLOADED".
                sent.add(intent.getAction().substring(X.length() + 21));
            }
        }, f);
    }

    @After
    public void tearDown() {
        // Frees any handler still blocked on /held so the server can stop.
        release.countDown();
        server.stop(0);
    }

    Intent next() {
        // Pops the next started service intent, or null when none is left.
        return shadowOf(app).getNextStartedService();
    }

    void command(String action, String filename) {
        c.withIntent(new Intent(X + "AudioCache.action." + action).putExtra(X + "extra.FROM_URI", url)
                .putExtra(X + "extra.FILENAME", filename)).startCommand(0, 1);
    }

    /** Runs a started IntentService's work as its worker thread would, then the main looper. */
    void run(Intent i) throws Exception {
        // Builds the service class named by the intent and calls its protected onHandleIntent
        // through reflection on the test thread. It then idles the main looper so posted results
        // and broadcasts are delivered.
        Class<?> cls = Class.forName(i.getComponent().getClassName());
        Object s = Robolectric.buildService(cls.asSubclass(android.app.Service.class), i).create().get();
        Method m = cls.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(s, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsIntoCacheThenSavesAndLoadsIt() throws Exception {
        command("DOWNLOAD", null);
        // The item is QUEUED before any downloader work has run.
        assertEquals(CacheItem.Status.QUEUED, svc.getCacheItem(url).status);
        run(next());
        assertEquals(CacheItem.Status.DOWNLOADED, svc.getCacheItem(url).status);
        assertTrue(svc.hasCachedFile(url));
        File file = new File(svc.getFilePath(url));
        assertEquals(1000, file.length());
        assertEquals(svc.getCacheDirectory(), file.getParent());

        command("SAVE_CACHE", "s");
        run(next());
        // Registers null under "s" before the load, so what getCache returns afterwards comes from
        // the LOAD_CACHE run.
        AudioCacheService.registerCache("s", null);
        command("LOAD_CACHE", "s");
        run(next());
        AudioCacheMap loaded = AudioCacheService.getCache("s");
        assertTrue(loaded.isDownloaded(url));
        assertEquals(file.getPath(), loaded.getFilePath(url));
        assertEquals(CacheItem.Status.DOWNLOADED, loaded.getStatus(url));
        // containsAll checks only presence, not order.
        assertTrue(sent.toString(), sent.containsAll(List.of("DOWNLOADING", "DOWNLOADED", "SAVED")));
    }

    @Test
    public void alreadyInCacheCancelAndDelete() throws Exception {
        command("DOWNLOAD", null);
        run(next());
        command("DOWNLOAD", null);
        // A second download of a cached URI starts no service. It broadcasts ALREADY_IN_CACHE,
        // returns the item to READY and stops the foreground state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.contains("ALREADY_IN_CACHE"));
        assertNull(next());
        assertEquals(CacheItem.Status.READY, svc.getCacheItem(url).status);
        assertTrue(shadowOf(svc).isForegroundStopped());
        // overwrite fetches the file again
        body = new byte[500];
        // The second argument asks for an overwrite, so the 500-byte body replaces the 1000-byte
        // file.
        svc.download(url, true, false, null);
        run(next());
        assertEquals(500, new File(svc.getFilePath(url)).length());

        // Only queued or downloading items are cancelled.
        svc.cancelDownload(url);
        // Cancelling a downloaded item starts nothing.
        assertNull(next());
        String other = url.replace("track", "held");
        svc.queueDownload(other);
        // FileDownloader downloads on its own thread, held by the server until the cancel is in
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, next()).create().startCommand(0, 1);
        // Blocks until the downloader's request is held by the server, so the cancel lands
        // mid-download.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        svc.cancelDownload(other);
        Intent cancel = next();
        assertEquals(X + "FileDownloader.action.CANCEL", cancel.getAction());
        // The cancel intent goes to the running downloader as start id 2.
        downloader.withIntent(cancel).startCommand(0, 2);
        release.countDown();
        // The downloader's work queue is IntentService's private mServiceLooper. Idling it
        // finishes the queued work before the status is checked.
        Field worker = IntentService.class.getDeclaredField("mServiceLooper");
        worker.setAccessible(true);
        shadowOf((Looper) worker.get(downloader.get())).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheItem.Status.CANCELLED, svc.getCacheItem(other).status);
        assertFalse(sent.toString(), sent.contains("ERROR"));

        File file = new File(svc.getFilePath(url));
        assertTrue(svc.deleteCache(url));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(svc.hasCachedFile(url));
        assertTrue(sent.contains("DELETED"));
        // A second delete of the same URI returns false.
        assertFalse(svc.deleteCache(url));
    }

    @Test
    public void switchesUpdatesAndMergesCaches() throws Exception {
        svc.switchToCache("a");
        // Switching to "a" starts a service carrying the file name "a".
        assertEquals("a", next().getStringExtra(X + "extra.FILENAME"));
        svc.queueDownload(url);
        Intent download = next();
        svc.switchToCache("b");
        // Leaving "a" starts an AudioCacheSaver for "a", and "b" starts without the queued URI.
        Intent save = next();
        assertEquals(AudioCacheSaver.class.getName(), save.getComponent().getClassName());
        assertEquals("a", save.getStringExtra(X + "extra.FILENAME"));
        assertFalse(svc.isCached(url));
        shadowOf(app).clearStartedServices();

        // a download of cache "a" ends while "b" is current: the updater records it in a's file
        run(download);
        Intent update = next();
        assertEquals(AudioCacheUpdater.class.getName(), update.getComponent().getClassName());
        run(update);
        assertTrue(AudioCacheLoader.read(app, "a").isDownloaded(url));
        assertTrue(sent.contains("DOWNLOADED"));

        // Nothing this switch starts is run before the checks below.
        svc.switchToCache("a");
        assertTrue(svc.isCached(url));
        assertTrue(svc.hasCachedFile(url));
        shadowOf(app).clearStartedServices();

        // Writes the file "old" holding "o" as downloaded, for the merge below.
        AudioCacheMap old = new AudioCacheMap(9, null);
        old.setDownloaded("o", true);
        AudioCacheSaver.write(app, "old", old);
        // "old" has a file and "gone" has none. For each, the first merge starts one service,
        // which is run, and a repeat merge starts none.
        for (String name : new String[] {"old", "gone"}) {
            svc.mergeAndDeleteCache(name);
            run(next());
            svc.mergeAndDeleteCache(name);
            assertNull(next());
        }
        assertTrue(svc.hasCachedFile("o"));
        assertTrue(svc.isCached(url));
        assertFalse(app.getFileStreamPath("old").exists());
        assertNull(AudioCacheService.getCache("old"));
        assertTrue(sent.contains("LOADED"));
    }

    @Test
    public void evictsLeastRecentlyUsedWithItsFile() throws Exception {
        // Records each eviction as its URI followed by the success flag, such as "u2true".
        List<String> deleted = new ArrayList<>();
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, ok) -> deleted.add(uri + ok));
        // The directory must exist before the two cache files can be created in it.
        new File(map.getDirectory()).mkdirs();
        for (String uri : new String[] {"u1", "u2"}) {
            map.setFileName(uri, "lru_" + uri);
            new File(map.getFilePath(uri)).createNewFile();
        }
        // Reading u1 makes it the more recently used entry. Adding u3 then pushes the map past two
        // entries and evicts u2, whose deletion is reported once the main looper is idled.
        map.getItem("u1");
        map.setStatus("u3", CacheItem.Status.QUEUED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("u2true"), deleted);
        assertFalse(map.contains("u2"));
        assertTrue(map.contains("u1"));
        assertTrue(new File(map.getFilePath("u1")).exists());
    }
}
