/*
 * An IntentService that loads, expands and saves a playlist on its single worker thread, driven by
 * LOAD, EXPAND, SAVE and CANCEL action intents. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences under "STATUS", so the static status queries can
 * read it from any context. Results go out as local broadcasts carrying the filename, playlist id
 * or status name. The loaded or expanded playlist lives in a static field; EXPAND and SAVE read
 * it, so a LOAD or a setPlaylist call must come first. CANCEL is caught in onStartCommand on the
 * main thread, which sets flags the worker checks after loading or expanding.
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

public class Audioplayer_1599888380_18d2513f9a_PlaylistManager
  extends IntentService
{
  /**
   * Shared by all instances of the service; written by a successful LOAD or EXPAND and by
   * setPlaylist, and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and cancel whatever
   * loader or expander the worker thread last stored here.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a CANCEL in onStartCommand and read by the worker after each load and before each
   * expansion.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  
  public Audioplayer_1599888380_18d2513f9a_PlaylistManager()
  {
    super("Audioplayer_1599888380_18d2513f9a_PlaylistManager");
  }
  
  /**
   * The max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
   * accepted; an intent without this extra would get the one-day default instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.action.LOAD", null, context, Audioplayer_1599888380_18d2513f9a_PlaylistManager.class);
    intent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns null when the loader is cancelled or has an error, when the file is stale, or when
   * opening or reading throws; the status is set on every path except a cancel.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    PlaylistStatus errorStatus;
    try
    {
      // The clock is read before open, so the age is measured from when the request started, not
      // from after the file was opened.
      long now = System.currentTimeMillis();
      loader.open(this, filename);
      if ((!loader.isCancelled()) && (!loader.hasError()))
      {
        // For example, with maxAgeMillis 86400000 and a file timestamp 90000000 ms before now, age
        // is 90000000 and the result is STALE; a timestamp 1000 ms after now gives age -1000, also
        // STALE.
        long age = now - loader.timestamp;
        // a positive maximum age rejects files that are too old or dated in the future
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        playlist = loader.read(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is told of the playlist here, before onHandleIntent checks for a cancel, so
        // it can receive a playlist that is later reported as cancelled.
        AudioService.playlistLoaded(playlist);
      }
      else if (loader.hasError())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      errorStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      errorStatus = PlaylistStatus.ERROR_LOADING;
    }
    setStatus(errorStatus);
    return null;
  }
  
  /**
   * Reads the value persisted by putStatus, so it may reflect an earlier run of the service; a
   * missing key gives UNKNOWN, and a stored name that is not an enum constant makes valueOf throw.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    SharedPreferences preferences = wrapper.getSharedPreferences("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager", Context.MODE_PRIVATE);
    if ((preferences != null) && (preferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return PlaylistStatus.UNKNOWN;
  }
  
  /**
   * The prefix shared by the action and broadcast names; the extra keys use a different prefix and
   * do not start with it.
   */
  public static String getPrefix()
  {
    return "com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.";
  }
  
  /**
   * Lets callers seed the shared playlist without a LOAD, for example before an EXPAND or SAVE
   * intent.
   */
  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist, or a null or empty filename, skips the write and goes straight to
   * ERROR_SAVING with an error broadcast, as does an IOException from write.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // The loader is replaced by one wrapping the playlist; while status is SAVING, onDestroy
      // leaves it running instead of cancelling it.
      loader = new Playlist.PlaylistLoader(playlist);
      try
      {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Sets the field used in broadcast extras and persists the same value, so callers must set the
   * status before broadcasting.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    putStatus("STATUS", newStatus);
  }
  
  /**
   * The broadcast carries the current status name, which tells receivers which stage failed or was
   * cancelled.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously on the worker thread, so the static status queries see the
        // new value as soon as setStatus returns.
        editor.commit();
      }
    }
  }
  
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Both helpers read the persisted status, so they work from any component without a reference to
   * the running service.
   */
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus savedStatus = getStatus(wrapper);
    return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus savedStatus = getStatus(wrapper);
    return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast goes through this manager, so it must exist before onHandleIntent runs.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // An in-progress save is left alone; a pending or running load is marked cancelled by setting
    // its cancel state directly.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isPending()) || (loader.isRunning()))) {
      loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
        // true even for a request that fails at once.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME");
        // defaults to one day
        long maxAgeMillis = intent.getLongExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // A cancel discards even a successfully read playlist: the shared playlist is not updated
        // and receivers get an error broadcast with CANCELLED_LOADING.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME", filename);
          loadedIntent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
        // The status in this broadcast is whatever loadPlaylist left, such as STALE, NOT_FOUND or
        // ERROR_LOADING.
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.STATUS", status.name());
        notLoadedIntent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
      }
      else if ("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // The shared playlist is copied to a local so the source stays fixed while expanding, even
        // if setPlaylist is called meanwhile.
        Playlist source = currentPlaylist;
        if (source == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = source.id;
        // Each id must name a string array resource; an absent extra gives 0.
        int filesResId = intent.getIntExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME");
        // A null filename still makes this true when the flag is set, and savePlaylist then
        // reports ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
        Playlist playlist = null;
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, source.id);
          return;
        }
        else
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // The expander keeps the source id, title and metadata, so the expanded playlist
            // replaces the source under the same identity.
            expander = new Playlist.PlaylistExpander(source.id, source.title);
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            expander.description = source.description;
            expander.author = source.author;
            expander.artwork = source.artwork;
            expander.category = source.category;
            // The four arrays are passed in a fixed order; the expander pairs their entries to
            // build the tracks.
            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
          }
        }
        // The expander may be cancelled from the main thread while expand runs; a cancelled result
        // is dropped and the shared playlist stays as it was.
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (playlist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the source playlist as it was before expansion, not the new one.
          AudioService.playlistExpanded(source);
          Intent expandedIntent = new Intent();
          expandedIntent.setAction("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          expandedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = playlist;
          expandedIntent.putExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          broadcastManager.sendBroadcast(expandedIntent);
          // The save runs after the EXPANDED broadcast, so the status then moves on to SAVING and
          // then to SAVED or ERROR_SAVING.
          if (saveAfterExpanding) {
            savePlaylist(playlist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if ("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again for valid input, but setting it here also covers the case
        // where it rejects its arguments.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.action.CANCEL".equals(action))
      {
        // cancelling is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread before the intent is queued, so a load or expansion already
    // running on the worker sees the cancel at once. stopSelf leads to onDestroy, which cancels
    // again, and the CANCEL intent that super still queues does nothing in onHandleIntent.
    if ((intent != null) && ("com.exampledev.djsiulyangkaliancariofflinefullbass.Audioplayer_1599888380_18d2513f9a.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.cancelState = Playlist.PlaylistLoader.CancelState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
