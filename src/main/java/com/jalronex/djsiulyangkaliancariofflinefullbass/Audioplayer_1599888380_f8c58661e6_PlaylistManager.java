/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. onHandleIntent picks the branch from the
 * intent action: the load branch goes through loadPlaylist, the expand branch works inline, and
 * the save branch goes through savePlaylist. Each step records a PlaylistStatus both in a volatile
 * field and in SharedPreferences, so the static helpers such as isLoading can read it without a
 * service instance. The playlist that was loaded or expanded is kept in a static field, and
 * expansion starts from that field, so a load or setCurrentPlaylist must come first. Cancel
 * requests are handled in onStartCommand on the main thread, which flags the running loader or
 * expander.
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

/**
 * This IntentService handles all interactions with Playlist related content, like loading,
 * saving or expanding it.<br/>
 * It runs the task for the requested playlist operation and broadcasts its result.<br/>
 * The class also defines broadcasted actions, which can be received by other components of
 * the app.
 * <br/>
 *
 * @see Intent
 * @see IntentService
 * @see Playlist
 */
public class  Audioplayer_1599888380_f8c58661e6_PlaylistManager extends IntentService {
    /**
     * Intent actions are matched against these strings, and every broadcast action is
     * BROADCAST_PREFIX plus a fixed suffix.
     */
    private static final String ACTION_PREFIX = "com.jalronex.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_f8c58661e6.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    /**
     * Extra keys use their own prefix, separate from the action prefix, and they are shared by
     * request intents and result broadcasts.
     */
    private static final String EXTRA_PREFIX = "com.jalronex.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.";
    private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String STATUS = EXTRA_PREFIX + "STATUS";
    private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String DO_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Used as the default when a resource-id extra is absent from an expand request.
     */
    private static final int NOT_AVAILABLE = 0;

    private static final String PREF_NAME = "com.jalronex.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_f8c58661e6.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in int arithmetic before it is
     * widened to long.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000;

    /**
     * Static, so it outlives each service instance and is shared through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistFileTask;
    private volatile Playlist.PlaylistExpander playlistExpander;

    private volatile PlaylistStatus status;
    /**
     * Set on the main thread by a cancel request, and checked by the worker after a load and
     * before an expansion.
     */
    private volatile boolean cancelled;
    

    public Audioplayer_1599888380_f8c58661e6_PlaylistManager() {
        super(Audioplayer_1599888380_f8c58661e6_PlaylistManager.class.getSimpleName());
        // Only the in-memory value; the stored preference is untouched until the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // playlistFileTask also does writes, so a save in progress is left to finish and only a
        // load is marked cancelled.
        if(status != PlaylistStatus.SAVING) {
            if(playlistFileTask != null && (playlistFileTask.isPending() || playlistFileTask.isRunning())) {
                playlistFileTask.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
            }
        }
        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect at once
        // instead of waiting behind the running request.
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(playlistFileTask != null) {
                    playlistFileTask.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
                }
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // Passing the intent on still queues cancel intents, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if(ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(FILENAME);
            long maxAgeInMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS,
                    DEFAULT_MAX_PLAYLIST_AGE);
            // An empty or missing filename fails before any loader is created.
            if(filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist newPlaylist = loadPlaylist(filename, maxAgeInMillisecs);
            // Any cancellation wins: CANCELLED_LOADING then replaces whatever status loadPlaylist
            // set. A null result without cancellation means STALE, NOT_FOUND or ERROR_LOADING, and
            // that status name travels in the not-loaded broadcast.
            if(!cancelled && (playlistFileTask == null || !playlistFileTask.isCancelled())
                    && (playlistExpander == null || !playlistExpander.isCancelled())) {
                if(newPlaylist != null) {
                    broadcastPlaylistLoaded(newPlaylist, filename);
                }
                else {
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        }
        else if(ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy, because a broadcast can replace the static field during this request.
            Playlist orig = currentPlaylist;
            if(orig != null) {
                String pid = orig.id;
                int filenamesResId = intent.getIntExtra(FILES_RES_ID, NOT_AVAILABLE);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID, NOT_AVAILABLE);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID,
                        NOT_AVAILABLE);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID,
                        NOT_AVAILABLE);
                String dest = intent.getStringExtra(FILENAME);
                // A missing FILENAME gives null, and !"".equals(null) is true, so only the boolean
                // extra decides; savePlaylist then rejects the null name with ERROR_SAVING.
                boolean doSave = !"".equals(dest)
                        && intent.getBooleanExtra(DO_SAVE_AFTER_EXPANDING,
                        false);
                Playlist newPlaylist = null;
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, orig.id);
                    return;
                }
                else {
                    Resources resources = getResources();
                    if(resources != null) {
                        // The expander starts from the original's id and title and copies its
                        // metadata, then expand takes four parallel string arrays.
                        playlistExpander = new Playlist.PlaylistExpander(
                                orig.id, orig.title);
                        String[] filenames = resources.getStringArray(filenamesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistExpander.description = orig.description;
                        playlistExpander.author = orig.author;
                        playlistExpander.category = orig.category;
                        playlistExpander.artwork = orig.artwork;
                        newPlaylist = playlistExpander.expand(filenames, titles,
                                descriptions, trackTypes).build();
                    }
                }
                // A cancel flagged on the expander from the main thread takes precedence over any
                // playlist it built.
                if(playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pid);
                }
                else if(newPlaylist != null) {
                    // Order: the status becomes EXPANDED, AudioService gets the original playlist,
                    // the broadcast swaps currentPlaylist to the new one, and only then does the
                    // optional save send its own status and broadcast.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.playlistExpanded(orig);
                    broadcastPlaylistExpanded(newPlaylist);
                    if(doSave) {
                        savePlaylist(newPlaylist, dest);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, pid);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if(ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds; a null playlist or empty name ends as
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(FILENAME);
            savePlaylist(currentPlaylist, filename);
        }
        else if(ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Returns a playlist only when the file opens cleanly and is fresh, and leaves the outcome in
     * status. For example, with the one-day default and a file written two hours ago, age =
     * 7,200,000 ≤ 86,400,000, so the file is read. A timestamp in the future gives a negative age
     * and counts as STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist playlist = null;
        // Assigned before open so that a cancel arriving on the main thread can reach this loader.
        playlistFileTask = new Playlist.PlaylistLoader();
        try {
            // Taken before open, so the age is measured from the start of the request.
            long currentTimeInMillis = System.currentTimeMillis();
            playlistFileTask.open(this, filename);
            // If open was cancelled without an error, the result stays null and the status stays
            // LOADING; the caller then sees the cancel and reports it.
            if(!playlistFileTask.isCancelled() && !playlistFileTask.hasError()) {
                // A max age of 0 or less disables the freshness check
                boolean check = maxAgeInMillisecs > 0;
                long age = currentTimeInMillis - playlistFileTask.timestamp;
                if(!check || (age >= 0 && age <= maxAgeInMillisecs)) {
                    playlist = playlistFileTask.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before currentPlaylist is set, which
                    // happens only in broadcastPlaylistLoaded.
                    AudioService.playlistLoaded(playlist);
                }
                else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            else if(playlistFileTask.hasError()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch(FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * The success path returns early; invalid arguments and IOException both fall through to the
     * single ERROR_SAVING report.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        try {
            if(playlist != null && filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Replaces the loader field, so onDestroy's SAVING check keeps this write from
                // being cancelled.
                playlistFileTask = new Playlist.PlaylistLoader(playlist);
                playlistFileTask.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The static playlist changes only here and in broadcastPlaylistExpanded, so it only ever
     * takes a successful result.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(FILENAME, filename);
            intent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if(playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status most recently set, which tells receivers which stage failed or was
        // cancelled.
        intent.putExtra(STATUS, status.name());
        if(filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The field serves this instance; the preference serves readStatus callers in other components
     * and outlives the service.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(KEY_STATUS, s);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME,
                      Context. MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs. edit();
            if(editor != null) {
                editor. putString(key, value.name());
                // commit writes synchronously, which is acceptable because setStatus runs on the
                // worker thread except in the constructor's in-memory default.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus info = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME,
                Context. MODE_PRIVATE);
        if(sharedPreferences != null) {
            if(sharedPreferences.contains(KEY_STATUS)) {
                info = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return info;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1599888380_f8c58661e6_PlaylistManager.class);
        i.putExtra(FILENAME, filename);
        // A max age of 0 turns off the freshness check, so any existing file is read regardless of
        // its timestamp.
        i.putExtra(MAX_AGE_MILLISECS, 0L);
        return i;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // Expansion counts as loading, because it also produces a new current playlist.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // Expansion counts as saving, because an expand request can end with a save.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Receivers can match broadcasts by this prefix followed by "broadcast.".
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
