/*
 * Drives three playlist manager services through load, expand, save and cancel, and checks the
 * broadcasts and stored status each produces. The managers expose the same operations under
 * different static method names. M gathers those methods as functional references, so each test
 * loops over MS with one body. The actions, broadcasts and extras are all strings built from a
 * manager's prefix. Services run through Robolectric service controllers, and a shared receiver
 * queues their local broadcasts until expect consumes them in order.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Runs each test against all three PlaylistManagers, each through its own names. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * One manager's class, prefixes and static operations; status and flag queries take a
     * ContextWrapper because they read shared preferences.
     */
    static class M {
        final Class<? extends IntentService> cls;
        /**
         * p prefixes action and broadcast names; x prefixes extra keys.
         */
        final String p, x;
        final Consumer<Playlist> set;
        final Supplier<Playlist> get;
        final BiFunction<Context, String, Intent> load;
        final Function<ContextWrapper, PlaylistStatus> status;
        final Predicate<ContextWrapper> loading, expanding, saving;

        M(Class<? extends IntentService> cls, String p, Consumer<Playlist> set, Supplier<Playlist> get,
                BiFunction<Context, String, Intent> load, Function<ContextWrapper, PlaylistStatus> status,
                Predicate<ContextWrapper> loading, Predicate<ContextWrapper> expanding, Predicate<ContextWrapper> saving) {
            this.cls = cls; this.p = p; this.set = set; this.get = get; this.load = load; this.status = status;
            this.loading = loading; this.expanding = expanding; this.saving = saving;
            // Keeps the part of p before "Audioplayer" and appends the extra suffix. For example,
            // a prefix "pkg.Audioplayer_1_PlaylistManager." gives "pkg.PlaylistManager.extra.".
            x = p.substring(0, p.indexOf("Audioplayer")) + "PlaylistManager.extra.";
        }
    }

    /**
     * The second manager uses other names: setPlaylist, getStatus, and combined flag queries,
     * which the statusQueries table shows give the same answers.
     */
    static final M[] MS = {
        new M(Audioplayer_1599888380_f8c58661e6_PlaylistManager.class, Audioplayer_1599888380_f8c58661e6_PlaylistManager.getActionPrefix(),
            Audioplayer_1599888380_f8c58661e6_PlaylistManager::setCurrentPlaylist, Audioplayer_1599888380_f8c58661e6_PlaylistManager::getCurrentPlaylist,
            Audioplayer_1599888380_f8c58661e6_PlaylistManager::createLoadIntent, Audioplayer_1599888380_f8c58661e6_PlaylistManager::readStatus,
            Audioplayer_1599888380_f8c58661e6_PlaylistManager::isLoading, Audioplayer_1599888380_f8c58661e6_PlaylistManager::isExpanding,
            Audioplayer_1599888380_f8c58661e6_PlaylistManager::isSaving),
        new M(Audioplayer_1599888380_18d2513f9a_PlaylistManager.class, Audioplayer_1599888380_18d2513f9a_PlaylistManager.getPrefix(),
            Audioplayer_1599888380_18d2513f9a_PlaylistManager::setPlaylist, Audioplayer_1599888380_18d2513f9a_PlaylistManager::getPlaylist,
            Audioplayer_1599888380_18d2513f9a_PlaylistManager::createLoadIntent, Audioplayer_1599888380_18d2513f9a_PlaylistManager::getStatus,
            Audioplayer_1599888380_18d2513f9a_PlaylistManager::isLoadingOrExpanding, Audioplayer_1599888380_18d2513f9a_PlaylistManager::isExpanding,
            Audioplayer_1599888380_18d2513f9a_PlaylistManager::isSavingOrExpanding),
        new M(Audioplayer_1599888377_305c372521_PlaylistManager.class, Audioplayer_1599888377_305c372521_PlaylistManager.getActionPrefix(),
            Audioplayer_1599888377_305c372521_PlaylistManager::setCurrentPlaylist, Audioplayer_1599888377_305c372521_PlaylistManager::getCurrentPlaylist,
            Audioplayer_1599888377_305c372521_PlaylistManager::createLoadIntent, Audioplayer_1599888377_305c372521_PlaylistManager::readStatus,
            Audioplayer_1599888377_305c372521_PlaylistManager::isLoading, Audioplayer_1599888377_305c372521_PlaylistManager::isExpanding,
            Audioplayer_1599888377_305c372521_PlaylistManager::isSaving),
    };

    /**
     * Broadcasts received so far, in order; expect removes from the front.
     */
    final List<Intent> got = new ArrayList<>();
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // One filter covers all five broadcasts of all three managers, so a broadcast from the
        // wrong manager is still caught and fails the action check.
        for (M m : MS) {
            for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(m.p + "broadcast." + b);
            }
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
    }

    Intent intent(M m, String action, String filename) {
        // Action and extra names come from the manager's prefixes; a null filename is stored as a
        // null extra.
        return new Intent(m.p + "action." + action, null, app, m.cls).putExtra(m.x + "FILENAME", filename);
    }

    /** Starts the service as the host does; its worker thread handles the intent. */
    ServiceController<? extends IntentService> start(M m, Intent intent) {
        // startCommand hands the intent to the IntentService, which processes it on its own worker
        // thread, so results arrive asynchronously.
        return Robolectric.buildService(m.cls, intent).create().startCommand(0, 1);
    }

    /** Waits for the next broadcast and checks its name and status extra. */
    void expect(M m, String broadcast, String status) throws InterruptedException {
        // Waits up to 2000 rounds of 5 ms (about 10 seconds), idling the main looper so local
        // broadcasts get delivered. If none arrives, remove(0) throws.
        for (int n = 0; got.isEmpty() && n < 2000; n++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent i = got.remove(0);
        assertEquals(m.p + "broadcast." + broadcast, i.getAction());
        // Success broadcasts carry no status, so null is expected for them.
        assertEquals(status, i.getStringExtra(m.x + "STATUS"));
    }

    /**
     * A fresh playlist with set metadata and no tracks, used as the in-memory playlist before each
     * operation.
     */
    static Playlist playlist() {
        Playlist p = new Playlist();
        p.id = "id";
        p.title = "Title";
        p.author = "Author";
        return p;
    }

    @Test
    public void expandSavesAndLoadGivesItBack() throws Exception {
        for (M m : MS) {
            m.set.accept(playlist());
            // The expand reads four framework string arrays: imProtocols supplies file paths and
            // track types, and phoneTypes supplies titles and descriptions. SAVE_AFTER_EXPANDING
            // makes the same intent also write the result.
            start(m, intent(m, "EXPAND", "list").putExtra(m.x + "SAVE_AFTER_EXPANDING", true)
                    .putExtra(m.x + "FILES_RES_ID", android.R.array.imProtocols)
                    .putExtra(m.x + "TITLES_RES_ID", android.R.array.phoneTypes)
                    .putExtra(m.x + "DESCRIPTIONS_RES_ID", android.R.array.phoneTypes)
                    .putExtra(m.x + "TRACK_TYPES_RES_ID", android.R.array.imProtocols));
            expect(m, "PLAYLIST_EXPANDED", null);
            // The tracks come from the resource arrays, so the empty playlist now holds eight
            // tracks.
            assertEquals(8, m.get.get().tracks.size());
            expect(m, "PLAYLIST_SAVED", null);
            assertEquals(PlaylistStatus.SAVED, m.status.apply(app));
            // Clearing the in-memory playlist makes the load read the saved file.
            m.set.accept(null);
            start(m, intent(m, "LOAD", "list"));
            expect(m, "PLAYLIST_LOADED", null);
            Playlist p = m.get.get();
            AudioItem t = p.tracks.get(1);
            // Metadata survives the file round trip, and track 1 pairs the phoneTypes title Mobile
            // with the imProtocols path Windows Live.
            assertEquals("id Title Author 8 Mobile Windows Live", p.id + " " + p.title + " " + p.author + " "
                    + p.tracks.size() + " " + t.name + " " + t.path);
            assertEquals(PlaylistStatus.FRESH, m.status.apply(app));
            // AudioService is told of the loaded playlist and shows its title as the notification's subtext
            p.title = m.p;
            // A new service reads the manager's current playlist, so the title just set appears in
            // its notification.
            SoundboardService s = Robolectric.buildService(SoundboardService.class).create().get();
            s.showNotification();
            assertEquals(m.p, shadowOf(s).getLastForegroundNotification().extras.getString(Notification.EXTRA_SUB_TEXT));
        }
    }

    @Test
    public void branches() throws Exception {
        for (M m : MS) {
            m.set.accept(playlist());
            start(m, intent(m, "SAVE", "list"));
            expect(m, "PLAYLIST_SAVED", null);
            // Backdating the file by two days makes the plain LOAD reject it as STALE.
            app.getFileStreamPath("list").setLastModified(System.currentTimeMillis() - 2 * 86400000L);
            start(m, intent(m, "LOAD", "list"));
            expect(m, "PLAYLIST_NOT_LOADED", "STALE");
            // createLoadIntent turns the age check off
            start(m, m.load.apply(app, "list"));
            expect(m, "PLAYLIST_LOADED", null);
            // An absent file is reported as NOT_FOUND rather than as an error.
            start(m, intent(m, "LOAD", "missing"));
            expect(m, "PLAYLIST_NOT_LOADED", "NOT_FOUND");
            // An empty filename fails as a loading error.
            start(m, intent(m, "LOAD", ""));
            expect(m, "ERROR", "ERROR_LOADING");
            // Expanding with no playlist in memory fails as an expanding error.
            m.set.accept(null);
            start(m, intent(m, "EXPAND", "list"));
            expect(m, "ERROR", "ERROR_EXPANDING");
            // after CANCEL, a load this service instance still handles reports as cancelled
            start(m, intent(m, "CANCEL", null)).withIntent(intent(m, "LOAD", "list")).startCommand(0, 2);
            expect(m, "ERROR", "CANCELLED_LOADING");
        }
    }

    @Test
    public void statusQueriesReadTheStoredStatus() {
        for (M m : MS) {
            // Nothing has been stored for this manager yet, so the status reads UNKNOWN.
            assertEquals(PlaylistStatus.UNKNOWN, m.status.apply(app));
            // Each entry is a stored status followed by the expected loading, expanding and saving
            // flags. For example, "EXPANDING 111" means expanding reports all three as true.
            for (String s : new String[] {"LOADING 100", "EXPANDING 111", "SAVING 001", "STALE 000"}) {
                // The preferences file is named after the prefix minus its last character, and the
                // status is stored as its name under STATUS; commit writes it before the query
                // runs.
                app.getSharedPreferences(m.p.substring(0, m.p.length() - 1), 0).edit()
                        .putString("STATUS", s.split(" ")[0]).commit();
                assertEquals(s, m.status.apply(app) + " " + (m.loading.test(app) ? 1 : 0)
                        + (m.expanding.test(app) ? 1 : 0) + (m.saving.test(app) ? 1 : 0));
            }
        }
    }
}
