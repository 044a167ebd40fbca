/*
 * Keeps one current map of audio items keyed by source URI and carries out downloads, deletes,
 * loads and saves by starting worker services with intents. Those workers report back through
 * local broadcasts, which four inner receivers turn into status changes, foreground-count updates
 * and this service's own AudioCache broadcasts. State shared across these paths: currentCache and
 * currentCacheName, the static filename registry, the savingFileName and loadingFileName guards,
 * downloadingUris, and the lastChangeTime/lastSaveTime pair that decides whether a save is needed.
 * onCreate has to run before any broadcast or notification work, because it sets
 * localBroadcastManager and notificationManager and registers the receivers.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service backing AudioCacheApi. It keeps one current AudioCacheMap and drives the
 * downloader, loader, saver and updater services through local broadcasts. activeOperations counts
 * foreground work: each download() that starts the downloader adds one, and each finished,
 * cancelled or failed download removes one. When the count reaches zero the cache is saved if it
 * changed and the foreground notification is dropped.
 */
public class AudioCacheService extends Service implements AudioCacheApi {

	/**
	 * Static map from cache filename to map, shared by every instance and created on the first
	 * registerCache call; a ConcurrentHashMap, so it holds no null values.
	 */
	private static Map<String, AudioCacheMap> cacheRegistry;
	/**
	 * Assigned in onCreate; every broadcast* method sends through it, so none of them can run
	 * before onCreate.
	 */
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Name of the file that currentCache belongs to; "" until a switch. Downloads are tagged with
	 * it, and the downloader receiver compares against it to tell its own downloads from other
	 * caches' downloads.
	 */
	private String currentCacheName = "";
	/**
	 * Read whenever a save ends: a non-empty name is loaded then and reset to "".
	 */
	private String queuedCacheName = "";
	/**
	 * Stamped by statusBroadcaster and by the loader receiver; hasUnsavedChanges compares it with
	 * lastSaveTime.
	 */
	private long lastChangeTime;
	/**
	 * Holds the start time of the last save that finished, not its end time. Example: a save
	 * starts at 900, a change at 1000, SAVED arrives at 1100; lastSaveTime becomes 900 and 1000 >
	 * 900 keeps the change unsaved.
	 */
	private long lastSaveTime;
	/** When the running save started; SAVED makes this lastSaveTime, so later changes stay unsaved. */
	private long saveStartTime;
	/**
	 * Called by statusBroadcaster after the local status broadcast, only when non-null.
	 */
	private StatusListener externalStatusListener;

	/**
	 * Capacity argument given to each AudioCacheMap this service creates.
	 */
	static int getDefaultCacheSize() {
		return 1024;
	}

	/**
	 * Name of the save in progress; startSaver refuses a second save of the same name, and the
	 * saver receiver accepts results for this name only. Reset to "" on SAVED, CANCELLED or ERROR.
	 */
	private String savingFileName;
	/**
	 * Name of the load in progress; loadCache skips a repeat request for it, and the loader's
	 * CANCELLED, FILE_NOT_FOUND and ERROR results are matched against it.
	 */
	private String loadingFileName;
	private int activeOperations;
	/**
	 * Raises the count before startForeground. Each call reuses one notification id, so all
	 * downloads share a single notification, which stopForeground(true) removes once the count
	 * returns to zero.
	 */
	private void showForegroundNotification(Notification notification) {
		activeOperations++;
		startForeground(R.id.audio_download_notification, notification);
	}
	/**
	 * URIs with a download started by this service. Created lazily and set back to null once
	 * emptied, so null means "none"; isDownloadingUri allows for the null.
	 */
	private Set<String> downloadingUris;
	/**
	 * Set in onCreate; the PROGRESS handler posts through it.
	 */
	private NotificationManager notificationManager;
	/**
	 * Built once by getNotificationBuilder and reused, so progress updates change the same builder
	 * and replace the notification under the same id.
	 */
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Given to every AudioCacheMap made or adopted here. A file the map removes becomes a DELETED
	 * broadcast, and a failed removal becomes an error message naming the path.
	 */
	private AudioCacheMap.FileDeleteListener deleteListener = new AudioCacheMap.FileDeleteListener() {
		@Override
		public final void onFileDeleted(String fromUri, String path, boolean fileDeleted) {
					if (fileDeleted) {
						broadcastDeleted(fromUri, path);
					} else {
				broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
					}
	}
	};

	/**
	 * Field initializers run in textual order, so deleteListener above is already set when passed
	 * here. onCreate attaches statusBroadcaster later.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);

	/**
	 * Ignores a null or empty name. A null map removes the entry instead, since the concurrent map
	 * cannot store null.
	 */
	public static void registerCache (String filename, AudioCacheMap map) {
		if (filename != null && filename.length() > 0) {
			if (cacheRegistry == null) {
				cacheRegistry = new ConcurrentHashMap<>();
			}
			if (map != null) {
				cacheRegistry.put(filename, map);
			} else {
				cacheRegistry.remove(filename);
			}
		}
	}

	/**
	 * Returns null for a null or empty name, for an unknown name, or before anything has been
	 * registered.
	 */
	public static AudioCacheMap getCache (String filename) {
		AudioCacheMap map = null;
		if (filename != null && filename.length() > 0 && cacheRegistry != null) {
			map = cacheRegistry.get(filename);
		}
		return map;
	}

	/**
	 * Stores a "notfound_<name>" flag in the service's private preferences; mergeAndDeleteCache
	 * reads it and stops loading that file.
	 */
	private static void markNotFound (Context context, String filename) {
		if (filename != null && filename.length() > 0) {
			SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putBoolean("notfound_" + filename, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Does nothing for an empty name, a null map, or a name already being saved. Registering the
	 * map first makes it reachable by the same name through getCache; saveStartTime is recorded
	 * here so the SAVED handler can copy it into lastSaveTime.
	 */
	private void startSaver(String filename, AudioCacheMap localCache) {
		if (filename != null && filename.length() > 0 &&
			localCache != null &&
			!filename.equals(savingFileName)) {
			Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
			registerCache(filename, localCache);
			serviceIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME", filename);
			savingFileName = filename;
			saveStartTime = System.currentTimeMillis();
			ContextCompat.startForegroundService(this, serviceIntent);
		}
	}

	/**
	 * With no map registered under filename, it installs a fresh empty map, registers it and asks
	 * the loader to fill it. The later LOADED for that name calls back here with saveCurrent true
	 * and picks up whatever map is then registered. With a registered map, it rewires both
	 * listeners and, if saveCurrent is set, merges the previous current map into it. In both cases
	 * currentCacheName changes last.
	 */
	private void switchCache(String filename, boolean saveCurrent) {
		AudioCacheMap cache = getCache(filename);
		if (cache == null) {
			currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
			currentCache.statusListener = statusBroadcaster;
			registerCache(filename, currentCache);
			// Sets loadingFileName, so the loader's results for this name are recognised.
			loadCache(filename);
		} else {
			cache.deleteListener = deleteListener;
			cache.statusListener = statusBroadcaster;
			if (saveCurrent) {
				if (currentCache != null && cache != currentCache) {
					cache.merge(currentCache);
				}
			}
			currentCache = cache;
		}
		currentCacheName = filename;
	}

	/**
	 * Only the current map is saved, and only under currentCacheName; startSaver ignores an empty
	 * name.
	 */
	private void saveIfChanged() {
		if (hasUnsavedChanges()) {
			startSaver(currentCacheName, currentCache);
		}
	}

	/**
	 * Handles the five downloader broadcasts. A broadcast acts on the current map when it names
	 * currentCacheName, or when the current map already holds its URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUDIO_CACHE_FILENAME");
			// A null cache name in the broadcast makes this false, so the URI must then be in the
			// current map.
			final boolean isCurrentCache = (filename != null && filename.equals(currentCacheName));
			if ("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
				// Marks the item, tracks the URI so later results decrement the count, and
				// rebroadcasts under this service's action.
				if (fromUri != null && fromUri.length() > 0 && (isCurrentCache || currentCache.contains(fromUri))) {
					String toPath = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH");
					currentCache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
					addDownloadingUri(fromUri);
					broadcastDownloading(fromUri, toPath);
				}
			}
			if ("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (isCurrentCache || currentCache.contains(fromUri))) {
					String toPath = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH");
					// Sets the downloaded flag before the status, so a status listener sees the
					// item already marked as downloaded.
					currentCache.setDownloaded(fromUri, true);
					currentCache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY", false);
					if (autoplay) {
						// A cancelled PendingIntent throws CanceledException, which is ignored;
						// the download still counts as finished.
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException ignored) {

							}
						}
					}
					// Taken before the URI leaves the set below. Computed after the removal, it
					// would be false for another cache's download, and the count would never drop.
					boolean wasDownloading = isCurrentCache || isDownloadingUri(fromUri);
					if (downloadingUris != null) {
						downloadingUris.remove(fromUri);
						if (downloadingUris.isEmpty()) {
							downloadingUris = null;
						}
					}
					broadcastDownloaded(fromUri, toPath);
					if (wasDownloading) {
						activeOperations--;
						// Clamps at zero so extra result broadcasts cannot push the count
						// negative. At zero a pending change is saved, then the foreground
						// notification is removed.
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				if (!isCurrentCache) {
					String toPath = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH");
					// another cache owns this download, let the updater record it in that cache's file
					if (filename != null && !filename.isEmpty() && fromUri != null && !fromUri.isEmpty() && toPath != null && !toPath.isEmpty()) {
						// Copies every extra of the downloader broadcast, then sets the cache
						// filename, key and path the updater needs. The updater's result comes
						// back to AudioCacheUpdaterReceiver.
						Intent updateIntent = new Intent("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
						if (intent != null) {
							updateIntent.putExtras(intent.getExtras());
						}
						updateIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUDIO_CACHE_FILENAME", filename);
						updateIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.KEY", fromUri);
						updateIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.PATH", toPath);
						ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
					}
				}
				return;
			}
			// PROGRESS only refreshes the notification. Missing byte extras read as 0.
			if ("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (isCurrentCache || currentCache.contains(fromUri))) {
					long progressBytes = intent.getLongExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TOTAL_BYTES", 0);
					String toPath = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH");
					// Shows only the last path segment: "/a/b/song.mp3" gives "song.mp3".
					String fileName = fileNameFromPath(toPath);
					Notification notification = getNotificationBuilder()
						.setContentText(fileName)
						.setProgress((int)totalBytes, (int)progressBytes, false)
						.build();
					// Same id as the foreground notification, so it updates that notification in
					// place.
					notificationManager.notify(R.id.audio_download_notification, notification);
				}
				return;
			}
			// Status is set for any matching URI, but the count drops only when the download was
			// this service's own or belonged to the current cache.
			if ("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (isCurrentCache || currentCache.contains(fromUri))) {
					currentCache.setStatus(fromUri, CacheItem.Status.CANCELLED);
					boolean wasDownloading = isCurrentCache || isDownloadingUri(fromUri);
					if (wasDownloading) {
						if (downloadingUris != null) {
							downloadingUris.remove(fromUri);
							if (downloadingUris.isEmpty()) {
								downloadingUris = null;
							}
						}
						activeOperations--;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				return;
			}
			// A non-empty message goes out with the URI attached; otherwise a generic ERROR is
			// sent with an empty FILE extra.
			if ("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (isCurrentCache || currentCache.contains(fromUri))) {
					currentCache.setStatus(fromUri, CacheItem.Status.ERROR);
					String errorMessage = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						broadcastErrorMessage(fromUri, errorMessage);
					} else {
						broadcastError();
					}
					boolean wasDownloading = isCurrentCache || isDownloadingUri(fromUri);
					if (wasDownloading) {
						if (downloadingUris != null) {
							downloadingUris.remove(fromUri);
							if (downloadingUris.isEmpty()) {
								downloadingUris = null;
							}
						}
						activeOperations--;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * Reacts only to results naming savingFileName, so results of a save that is no longer tracked
	 * are ignored.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName)) {
					lastSaveTime = saveStartTime;
					AudioCacheService.this.broadcastSaved(filename);
					savingFileName = "";
					// Each of the three outcomes frees savingFileName for a new save, then loads a
					// queued cache name if one is set.
					if (queuedCacheName != null && queuedCacheName.length() > 0) {
						loadCache(queuedCacheName);
						queuedCacheName = "";
					}
				}
				return;
			}
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName)) {
					broadcastCancelled(filename);
					savingFileName = "";
					if (queuedCacheName != null && queuedCacheName.length() > 0) {
						loadCache(queuedCacheName);
						queuedCacheName = "";
					}
				}
				return;
			}
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				if (filename != null && filename.equals(savingFileName)) {
					broadcastError();
					savingFileName = "";
					if (queuedCacheName != null && queuedCacheName.length() > 0) {
						loadCache(queuedCacheName);
						queuedCacheName = "";
					}
				}
			}
		}
	}

	/**
	 * Handles loader results for both plain loads and merge-and-delete loads.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				if (filename != null && filename.length() > 0) {
					boolean mergeAndDelete = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.MERGE_AND_DELETE", false);
					// Merge-and-delete result: the registered map for the loaded file takes in the
					// current map's entries and becomes current under the unchanged
					// currentCacheName. The old file is deleted in the background, flagged as not
					// found so it is never loaded again, and dropped from the registry.
					// lastChangeTime is stamped so the merged map counts as unsaved. Results for
					// the current name, or with no registered map, send nothing.
					if (mergeAndDelete) {
						boolean sendLoaded = false;
						if (filename.length() > 0 && !filename.equals(currentCacheName)) {
							AudioCacheMap cache = getCache(filename);
							if (cache != null) {
								cache.deleteListener = deleteListener;
								cache.statusListener = AudioCacheService.this.statusBroadcaster;
								if (cache != currentCache && currentCache != null) {
									cache.merge(currentCache);
								}
								currentCache = cache;
								AudioCacheService.registerCache(currentCacheName, currentCache);
								File cacheFile = getFileStreamPath(filename);
								String filePath = cacheFile.getAbsolutePath();
								if (cacheFile.exists()) {
									FileDeleteTask deleteTask =
										new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
											@Override
											public final void onDeleted(boolean fileDeleted) { }
										});
									deleteTask.execute(filePath);
								}
								AudioCacheService.markNotFound(AudioCacheService.this, filename);
								if (filename.length() > 0 && cacheRegistry != null) {
									cacheRegistry.remove(filename);
								}
								sendLoaded = true;
							}
						}
						if (sendLoaded) {
							AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
							AudioCacheService.this.broadcastLoaded(filename);
						}
					} else {
						// A plain load is applied only when it names the current cache; a load for
						// any other name is dropped without a broadcast, and loadingFileName stays
						// set.
						if (filename.equals(currentCacheName)) {
							switchCache(filename, true);
							if (filename.equals(queuedCacheName)) {
								queuedCacheName = "";
							}
							AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(filename);
							loadingFileName = "";
						}
					}
				}
				return;
			}
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				if (filename != null && filename.equals(loadingFileName)) {
					AudioCacheService.this.broadcastCancelled(filename);
					loadingFileName = "";
				}
				return;
			}
			// A missing file in a merge-and-delete only sets the not-found flag. A missing file in
			// a plain load reports an error, but only when it is the tracked load.
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.MERGE_AND_DELETE", false);
				if (mergeAndDelete) {
					AudioCacheService.markNotFound(AudioCacheService.this, filename);
				} else if (filename != null && filename.equals(loadingFileName)) {
					AudioCacheService.this.broadcastError();
					loadingFileName = "";
				}
				return;
			}
			// Errors from merge-and-delete loads are not reported.
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.MERGE_AND_DELETE", false);
				if (!mergeAndDelete && filename != null && filename.equals(loadingFileName)) {
					AudioCacheService.this.broadcastError();
					loadingFileName = "";
				}
			}
		}
	}

	/**
	 * Handles updater results for downloads that finished for a cache other than the current one.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String uri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.KEY");
				if (uri != null && uri.length() > 0) {
					String path = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.PATH");
					boolean autoplay = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY", false);
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException ignored) {

							}
						}
					}
					// The URI is still tracked when this service started the download and later
					// switched to a map that did not hold it; the DOWNLOADED handler then skipped
					// its bookkeeping, so the count is settled here. DOWNLOADED is broadcast
					// either way.
					boolean wasDownloading = isDownloadingUri(uri);
					if (wasDownloading) {
						if (downloadingUris != null) {
							downloadingUris.remove(uri);
							if (downloadingUris.isEmpty()) {
								downloadingUris = null;
							}
						}
						broadcastDownloaded(uri, path);
						activeOperations--;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					} else {
						broadcastDownloaded(uri, path);
					}
				}
				return;
			}
			// Cancel and error only release a tracked URI and its count; nothing is broadcast.
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.KEY");
				if (uri != null && uri.length() > 0) {
					boolean wasDownloading = isDownloadingUri(uri);
					if (wasDownloading) {
						if (downloadingUris != null) {
							downloadingUris.remove(uri);
							if (downloadingUris.isEmpty()) {
								downloadingUris = null;
							}
						}
						activeOperations--;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				return;
			}
			if ("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.KEY");
				if (uri != null && uri.length() > 0) {
					boolean wasDownloading = isDownloadingUri(uri);
					if (wasDownloading) {
						if (downloadingUris != null) {
							downloadingUris.remove(uri);
							if (downloadingUris.isEmpty()) {
								downloadingUris = null;
							}
						}
						activeOperations--;
						if (activeOperations <= 0) {
							activeOperations = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;

	/**
	 * Each status change in the current map stamps lastChangeTime, so status changes alone make
	 * hasUnsavedChanges true and trigger a save when the count reaches zero.
	 */
	private StatusListener statusBroadcaster = new StatusListener() {
		@Override
		public final void onStatusChanged(String fromUri, CacheItem.Status newStatus) {
			lastChangeTime = System.currentTimeMillis();
			broadcastStatusChanged(fromUri, newStatus);
			if (externalStatusListener != null) {
				externalStatusListener.onStatusChanged(fromUri, newStatus);
			}
		}
	};

	/**
	 * A set, so adding a URI twice keeps one entry; one result broadcast then removes it.
	 */
	private void addDownloadingUri(String uri) {
		if (downloadingUris == null) {
			downloadingUris = new ArraySet<>();
		}
		downloadingUris.add(uri);
	}

	/**
	 * Skips a null or empty name, or the name already loading. The name is recorded before the
	 * loader starts, so its result broadcasts match. A request for the queued name also clears the
	 * queue.
	 */
	void loadCache(String filename) {
		if (filename != null && filename.length() > 0 &&
			!filename.equals(loadingFileName)) {
			Intent loading = new Intent(this, AudioCacheLoader.class);
			loading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME", filename);
			loadingFileName = filename;
			startService(loading);
			if (filename.equals(queuedCacheName)) {
				queuedCacheName = "";
			}
		}
	}

	@Override
	public final void setItemSize(String fromUri, int size) {
		if (currentCache != null) {
			currentCache.setSize(fromUri, size);
		}
	}

	@Override
	public final void setItemProgress(String fromUri, int progress, CacheItem.Status newStatus) {
		if (currentCache != null) {
			currentCache.setProgress(fromUri, progress, newStatus);
		}
	}

	@Override
	public final void setItemStatus(String fromUri, CacheItem.Status newStatus) {
		if (currentCache != null) {
			currentCache.setStatus(fromUri, newStatus);
		}
	}

	/**
	 * Every broadcast here carries CATEGORY_DEFAULT. An IntentFilter matches only if it lists
	 * every category of the intent, so listeners must declare that category.
	 */
	void broadcastDownloaded (String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public final void setItemPinned (String fromUri, boolean pinned) {
		if (currentCache != null) {
			currentCache.setDownloaded(fromUri, pinned);
		}
	}

	@Override
	public final boolean download (String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
		boolean success = false;
		if (isDownloadingUri(fromUri)) {
			success = true;
		} else {
			if (currentCache != null &&
				fromUri != null && fromUri.length() > 0) {
				// With overwrite false and the file present, nothing downloads: the item goes to
				// READY and ALREADY_IN_CACHE reports its path.
				if (!overwrite && currentCache.isDownloaded(fromUri)) {
					String filePath = currentCache.getFilePath(fromUri);
					File file = new File(filePath);
					if (file.exists()) {
						currentCache.setStatus(fromUri, CacheItem.Status.READY);
						broadcastAlreadyInCache(fromUri, filePath);
						success = true;
					}
				}
				// a cached entry whose file is gone is downloaded again
				if (!success && ConnectivityUtil.isConnected()) {
					currentCache.setStatus(fromUri, CacheItem.Status.QUEUED);
					// Creates the target directory if missing; the result of mkdirs is not
					// checked.
					File downloadDir = new File(currentCache.getDirectory());
					downloadDir.mkdirs();
					// A new file name is created and stored before TO_PATH is read, so the
					// downloader writes to the new name.
					String tempName = currentCache.createFileName(fromUri);
					currentCache.setFileName(fromUri, tempName);
					Intent downloading = new Intent(this, FileDownloader.class);
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI", fromUri);
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH", currentCache.getFilePath(fromUri));
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.ACCEPT_HEADER", "audio/*");
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY", autoplay);
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUDIO_CACHE_FILENAME", currentCacheName);
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TIMESTAMP", System.currentTimeMillis());
					if (autoplayIntent != null) {
						downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY_INTENT", autoplayIntent);
					}
					downloading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.OVERWRITE", overwrite);
					ArrayList<String> unacceptableTypes = new ArrayList<>();
					unacceptableTypes.add("text/html");
					downloading.putStringArrayListExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
					// Raises the count and enters the foreground before the downloader starts;
					// each such start is matched by one decrement when its result arrives.
					showForegroundNotification(getNotificationBuilder()
						.setContentText("")
						.build());
					startService(downloading);
					addDownloadingUri(fromUri);
					success = true;
				}
			} else {
				success = false;
			}
		}
		return success;
	}

	@Override
	public final String getCacheDirectory () {
		String result = "";
		if (currentCache != null) {
			result = currentCache.getDirectory();
		}
		return result;
	}

	void broadcastDeleted (String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Shares the ERROR action with broadcastErrorMessage; the empty FILE extra and the missing
	 * message mark it as a general error.
	 */
	void broadcastError () {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public final void mergeAndDeleteCache(String filename) {
		if (filename.length() > 0) {
			boolean mustLoad = true;
			SharedPreferences preferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
			if (preferences != null) {
				boolean notFound = preferences.getBoolean("notfound_" + filename, false);
				if (notFound) {
					mustLoad = false;
				}
			}
			if (mustLoad) {
				if (!filename.equals(currentCacheName)) {
					Intent loading = new Intent(this, AudioCacheLoader.class);
					loading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME", filename);
					loading.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.MERGE_AND_DELETE", true);
					startService(loading);
				}
			}
		}
	}

	void broadcastErrorMessage (String fromUri, String message) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public final void switchToCache(String filename) {
		if (filename.length() > 0) {
			if (currentCache != null) {
				if (filename.equals(currentCacheName)) {
					return;
				} else if (currentCacheName != null && currentCacheName.length() > 0) {
					registerCache(currentCacheName, currentCache);
					saveCache(currentCacheName);
				} else {
					switchCache(filename, true);
					return;
				}
			}
			switchCache(filename, false);
		}
	}

	boolean isDownloadingUri(String fromUri) {
		return (downloadingUris != null &&
				fromUri != null &&
				downloadingUris.contains(fromUri));
	}

	/**
	 * Saves the current map under any given name. For SAVE_CACHE with another name, that name
	 * receives the current contents.
	 */
	private void saveCache(String filename) {
		startSaver(filename, currentCache);
	}

	/**
	 * Cuts at the last '/', or at the last '\' when there is no '/'. "C:\m\x.mp3" gives "x.mp3"; a
	 * path with neither separator comes back unchanged.
	 */
	private static String fileNameFromPath(String path) {
		if (path == null) {
			return "";
		}
		int pos = path.lastIndexOf('/');
		if (pos < 0) {
			pos = path.lastIndexOf('\\');
		}
		if (pos >= 0) {
			path = path.substring(pos + 1);
		}
		return path;
	}

	@Override
	public final boolean queueDownload (String fromUri) {
		return download(fromUri, false, false, null);
	}

	@Override
	public final void cancelDownload(String url) {
		if (currentCache != null &&
			url != null &&
			url.length() > 0) {
			CacheItem.Status status = currentCache.getStatus(url);
			if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
				Intent cancelIntent = new Intent("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI", url);
				cancelIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TIMESTAMP", System.currentTimeMillis());
				cancelIntent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUDIO_CACHE_FILENAME", currentCacheName);
				startService(cancelIntent);
			}
		}
	}

	@Override
	public final boolean deleteCache(final String uri) {
		boolean scheduled = false;
		if (currentCache != null && uri != null && uri.length() > 0 && ConnectivityUtil.isConnected() &&
			currentCache.isDownloaded(uri)) {
			final String path = currentCache.getFilePath(uri);
			if (path != null && path.length() > 0) {
				File file = new File(path);
				if (file.exists()) {
					FileDeleteTask deleteTask =
						new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
							@Override
							public final void onDeleted(boolean fileDeleted) {
								if (fileDeleted) {
									currentCache.setDownloaded(uri, false);
									currentCache.setStatus(uri, CacheItem.Status.READY);
									broadcastDeleted(uri, path);
								} else {
							broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
								}
							}
						});
					deleteTask.execute(path);
				} else {
					currentCache.setDownloaded(uri, false);
					currentCache.setStatus(uri, CacheItem.Status.READY);
				}
			}
			scheduled = true;
		}
		return scheduled;
	}

	@Override
	public final CacheItem getCacheItem(String fromUri) {
		CacheItem result;
		if (currentCache != null) {
			result = currentCache.getItem(fromUri);
		} else {
			result = CacheItem.empty();
		}
		return result;
	}

	@Override
	public final boolean isCached(String fromUri) {
		boolean result = false;
		if (currentCache != null) {
			result = currentCache.contains(fromUri);
		}
		return result;
	}

	@Override
	public final boolean hasCachedFile(String fromUri) {
		boolean result = false;
		if (currentCache != null) {
			result = currentCache.isDownloaded(fromUri);
		}
		return result;
	}

	@Override
	public final String getFilePath(String fromUri) {
		String result = "";
		if (currentCache != null) {
			result = currentCache.getFilePath(fromUri);
		}
		return result;
	}

	@Override
	public final String getTempFilePath(String fromUri) {
		String result = "";
		if (currentCache != null) {
			result = currentCache.getTempFilePath(fromUri);
		}
		return result;
	}

	void broadcastLoaded (String filename) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	void broadcastCancelled (String filename) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Strictly greater, so a change stamped at the same millisecond as the save start counts as
	 * saved.
	 */
	private boolean hasUnsavedChanges() {
		return (lastChangeTime > lastSaveTime);
	}

	protected void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The "audio_cache" channel id matches the channel onCreate creates on Android O and later.
	 * setOnlyAlertOnce keeps progress updates from alerting again.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
				.setContentTitle(getString(R.string.status_downloading))
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("")
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * The status travels as its enum name, so receivers must convert it back by name.
	 */
	protected void broadcastStatusChanged(String fromUri, CacheItem.Status newStatus) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.STATUS", newStatus.name());
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	void broadcastAlreadyInCache (String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	void broadcastDownloading (String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI", fromUri);
		intent.putExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
		// Replaces a missing map, or the shared EMPTY map, with a new one, so status changes go to
		// a map this service owns.
		if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
			currentCache = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
		}
		currentCache.statusListener = statusBroadcaster;
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			localBroadcastManager.registerReceiver(downloaderReceiver, filter);
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			localBroadcastManager.registerReceiver(saverReceiver, filter);
			savingFileName = "";
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			localBroadcastManager.registerReceiver(loaderReceiver, filter);
			loadingFileName = "";
		}
		if (updaterReceiver == null) {
			IntentFilter filter = new IntentFilter("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			localBroadcastManager.registerReceiver(updaterReceiver, filter);
		}
	}

	/**
	 * Receivers are unregistered first, so broadcasts stop arriving during teardown, including
	 * this final save's result. The save starts while currentCache is still set; the listeners are
	 * then detached so the registered map no longer calls into this service.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		saveIfChanged();
		if (currentCache != null) {
			currentCache.statusListener = null;
			currentCache.deleteListener = null;
		}
		currentCache = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action =  intent.getAction();
		if (action.equals("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.action.START")) {
		} else if (action.equals("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
			if ((filename == null || filename.length() == 0) && currentCacheName != null && currentCacheName.length() > 0) {
				filename = currentCacheName;
			}
			boolean onlyIfChanged = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.ONLY_IF_CHANGED", false);
			if (!onlyIfChanged || hasUnsavedChanges()) {
				saveCache(filename);
			}
		} else if (action.equals("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
			if ((filename == null || filename.length() == 0) && currentCacheName != null && currentCacheName.length() > 0) {
				filename = currentCacheName;
			}
			loadCache(filename);
		} else if (action.equals("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUTOPLAY_INTENT");
			download(fromUri, overwrite, autoplay, autoplayIntent);
		} else if (action.equals("com.example.djsiulyangkaliancariofflinefullbass.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI");
			deleteCache(fromUri);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

}
