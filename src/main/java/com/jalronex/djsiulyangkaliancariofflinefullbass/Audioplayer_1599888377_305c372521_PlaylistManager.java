/*
 * Runs playlist load, expand and save commands one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A load opens the named file with
 * Playlist.PlaylistLoader and rejects it when it is too old. An expand builds a new playlist from
 * four string-array resources and can then save it. A save writes the static currentPlaylist to a
 * file. Every status change goes through setStatus, which also persists it to shared preferences
 * so the static isLoading, isSaving and isExpanding checks can read it from any context. Cancel
 * commands are handled in onStartCommand, ahead of the queue.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1599888377_305c372521_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.jalronex.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888377_305c372521.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.jalronex.djsiulyangkaliancariofflinefullbass.PlaylistManager.";
    /**
     * Shared-preferences file that holds the last status under the key "STATUS"; it is written by
     * saveStatus and read by readStatus.
     */
    private static final String PREFS_NAME = "com.jalronex.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888377_305c372521.PlaylistManager";
    /**
     * Default maximum playlist age, 86400000 ms = 24 hours, used when a load intent has no max-age
     * extra.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
    // Commands
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Status broadcasts
    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Extra identifiers
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * These volatile fields are written on the worker thread in onHandleIntent and read or changed
     * on the main thread in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a cancel command and never cleared in this class, so later loads and expands handled
     * by the same instance also report as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * Static, so the playlist outlives a single service instance. It is set by a successful load,
     * by an expand or by setCurrentPlaylist, and it is what expand and save work on.
     */
    private static  Playlist currentPlaylist;

    public Audioplayer_1599888377_305c372521_PlaylistManager() {
        super("Audioplayer_1599888377_305c372521_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, so broadcasts only work after onCreate.
        broadcaster =  LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save, playlistLoader is the writer created by savePlaylist, so a running save
        // is not flagged as cancelled here.
        if (status != PlaylistStatus.SAVING && playlistLoader != null
                && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel is caught here, before super queues it, so it takes effect while onHandleIntent
        // is still busy with an earlier command. The intent is still queued, and the empty
        // ACTION_CANCEL branch below ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String actionName = intent.getAction();

        if (ACTION_LOAD.equals(actionName)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A value of 0 or less disables the age check in loadPlaylist; createLoadIntent passes
            // 0.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS);

            // A missing or empty filename ends the load with ERROR_LOADING before any file is
            // opened.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAge);
            // If a cancel was requested, report the load as cancelled instead of its result
            if (cancelled
                    || ( playlistLoader != null && playlistLoader.isCancelled() )
                    || (playlistExpander != null && playlistExpander.isCancelled())) {
                // A playlist that was read is still reported as cancelled, and currentPlaylist
                // stays unchanged because only broadcastPlaylistLoaded sets it.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // A null result means stale, not found, read error or a loader cancel. The NOT_LOADED
            // broadcast carries the status that loadPlaylist set, such as STALE or NOT_FOUND.
            if (playlist != null) {
                broadcastPlaylistLoaded(playlist, filename);
            } else {
                broadcastPlaylistNotLoaded(filename);
            }

        } else if (ACTION_EXPAND.equals(actionName)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Needs a playlist from an earlier load, expand or setCurrentPlaylist in this process;
            // with none, the expand ends with ERROR_EXPANDING.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistID = playlist.id;
            Playlist expandedPlaylist = null;

            // All four extras must name string-array resources. A missing one defaults to 0, which
            // getStringArray cannot resolve.
            int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off. A null filename is not filtered out here: when
            // the flag is true, savePlaylist gets null and the expand ends with ERROR_SAVING.
            boolean saveAfter = ("".equals(filename) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            if (cancelled)  {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                Resources resources = getResources();
                if (resources != null) {
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id,
                            playlist.title);
                    // The four arrays are handed to expand together, entry by entry.
                    String[] mp3FileNames = resources.getStringArray(files_res_id),
                            titles = resources.getStringArray(titles_res_id),
                            descriptions = resources.getStringArray(descriptions_res_id),
                            trackTypes = resources.getStringArray(track_types_res_id);
                    playlistExpander.description = playlist.description;
                    playlistExpander.artwork = playlist.artwork;
                    playlistExpander.author = playlist.author;
                    playlistExpander.category = playlist.category;
                    expandedPlaylist = playlistExpander
                            .expand(mp3FileNames, titles, descriptions, trackTypes)
                            .build();
                }
            }
            // Checked after expand returns, because onStartCommand may cancel the expander while
            // expand is running.
            if (playlistExpander != null && playlistExpander.isCancelled())  {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError( null, playlistID);
                return;
            }
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is given the playlist the expansion started from, while the
                // broadcast and currentPlaylist get the expanded one.
                AudioService.playlistExpanded(playlist);
                broadcastPlaylistExpanded(expandedPlaylist);
                if (saveAfter) {
                    // Runs right after the expanded broadcast. Its SAVED or ERROR_SAVING status
                    // then replaces EXPANDED.
                    savePlaylist(expandedPlaylist, filename); // TODO - check status after
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError( null, playlistID);
            }

        } else if (ACTION_SAVE.equals(actionName)) {
            // Saves whatever currentPlaylist holds. A null playlist or filename ends with
            // ERROR_SAVING and an error broadcast.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

        } else if (ACTION_CANCEL.equals(actionName)) {
            // handled in onStartCommand
        }
    }

    /**
     * Keeps the in-memory status used by the broadcasts and the persisted copy read by readStatus
     * in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", newStatus);
    }
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp
                    .getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Also true while expanding, since an expand produces a new current playlist.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ( (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return ( (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING) );
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * The time is taken before open, so the time spent opening does not count toward the age. For
     * example, with a max age of 86400000 and a file timestamp 90000000 ms in the past, age > max,
     * so the status is STALE and the method returns null. A timestamp in the future gives a
     * negative age and is also STALE. A loader cancel with no error returns null and leaves
     * LOADING for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        PlaylistStatus loadError = null;
        try {
            long timeNow = System.currentTimeMillis();
            playlistLoader.open(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.hasError()) {
                if (playlistLoader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            long age = timeNow - playlistLoader.timestamp;
            if (maxPlaylistAgeMillis > 0
                    && (age < 0 || age > maxPlaylistAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                playlist = null; // playlist older than maxPlaylistAgeMillis - ignore
            } else {
                playlist = playlistLoader.read(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.playlistLoaded(playlist);
            }
        } catch (FileNotFoundException fnfe) {
            // Caught before IOException, which it extends, so a missing file is reported as
            // NOT_FOUND rather than as a general load error.
            loadError = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            loadError = PlaylistStatus.ERROR_LOADING;
        }
        // Each exception path sets exactly one status here, after its catch block.
        if (loadError != null) {
            setStatus(loadError);
        }
        return playlist;
    }

    /**
     * commit writes synchronously, so a readStatus call from another component sees the new status
     * at once.
     */
    private void saveStatus(String ident, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(ident, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Replaces playlistLoader with one wrapping the playlist for writing; that is why onDestroy
     * leaves it alone while the status is SAVING. A null playlist, a null or empty filename, or an
     * IOException all end in ERROR_SAVING and an error broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            try {
                playlistLoader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * currentPlaylist is set before the broadcast is sent, so receivers that call
     * getCurrentPlaylist see the new playlist.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_PLAYLIST_LOADED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;
        bcast.putExtra(EXTRA_FILENAME, filename);
        bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(bcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers supply the playlist that a later expand or save command works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
        // ERROR_LOADING.
        bcast.putExtra(EXTRA_STATUS, status.name());
        bcast.putExtra(EXTRA_FILENAME, filename); // TODO constant or status
        broadcaster.sendBroadcast(bcast);
    }

    /**
     * The status extra reflects the setStatus call just before. The filename and playlist id
     * extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_ERROR);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        bcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(bcast);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_PLAYLIST_SAVED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        bcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(bcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);

        // The expanded playlist replaces the one it was built from before receivers are told.
        currentPlaylist = playlist;
        bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(bcast);
    }

    /**
     * A max age of 0 turns off the staleness check, so a playlist file of any age is loaded.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1599888377_305c372521_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

}
