package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cached items by source URI, least recently used first. Past the maximum count the least
 * recently used item goes and its file is deleted. The saver writes the map from its own thread,
 * so every access holds the map's lock.
 */
public class AudioCacheMap {

	public interface FileDeleteListener {
		void onFileDeleted(String fromUri, String path, boolean deleted);
	}

	/** Stands for "no map"; nothing is ever added to it. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	public StatusListener statusListener;
	public FileDeleteListener deleteListener;
	final LinkedHashMap<String, CacheItem> items;

	public AudioCacheMap(final int maxItems, FileDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
		// Access order (true): get and put both move an entry to the end. Iteration, saving and
		// eviction therefore go least recently used first, and even getItem reorders.
		items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
				// Checked after each put. With maxItems 0, as in EMPTY, size 1 > 0 removes the
				// entry just added, so EMPTY stays empty.
				if (size() > maxItems) {
					// The file is dropped along with its entry, so an evicted item leaves no file
					// behind.
					deleteFile(eldest.getKey(), filePath(eldest.getValue()));
					return true;
				}
				return false;
			}
		};
	}

	private void deleteFile(final String fromUri, final String path) {
		// Items with no file name, or whose file is already gone, start no task, and the listener
		// is not called for them.
		if (path.length() > 0 && new File(path).exists()) {
			new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
				@Override
				public final void onDeleted(boolean fileDeleted) {
					if (deleteListener != null) {
						deleteListener.onFileDeleted(fromUri, path, fileDeleted);
					}
				}
			}).execute(path);
		}
	}

	/** The item of the URI, added when missing. */
	private CacheItem item(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	private String filePath(CacheItem item) {
		// An empty file name gives "" rather than the directory's own path.
		return item.fileName.length() > 0 ? new File(getDirectory(), item.fileName).getAbsolutePath() : "";
	}

	/** Takes in the other map's items; they replace items of the same URI. */
	public synchronized void merge(AudioCacheMap other) {
		// putAll goes through put. Merged entries therefore become the most recently used, and
		// past maxItems they can evict this map's older items and delete their files.
		items.putAll(other.items);
	}

	public synchronized boolean contains(String fromUri) {
		return items.containsKey(fromUri);
	}

	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// A missing URI gets CacheItem.empty() and is not added, unlike item().
		return item != null ? item : CacheItem.empty();
	}

	public synchronized CacheItem.Status getStatus(String fromUri) {
		return getItem(fromUri).status;
	}

	public synchronized void setStatus(String fromUri, CacheItem.Status newStatus) {
		CacheItem item = item(fromUri);
		// The listener hears only real changes; setting the same status again is silent.
		if (item.status != newStatus) {
			item.status = newStatus;
			if (statusListener != null) {
				statusListener.onStatusChanged(fromUri, newStatus);
			}
		}
	}

	public synchronized void setProgress(String fromUri, int progress, CacheItem.Status newStatus) {
		item(fromUri).progress = progress;
		setStatus(fromUri, newStatus);
	}

	public synchronized void setSize(String fromUri, int size) {
		item(fromUri).size = size;
	}

	public synchronized void setDownloaded(String fromUri, boolean downloaded) {
		item(fromUri).downloaded = downloaded;
	}

	public synchronized boolean isDownloaded(String fromUri) {
		return getItem(fromUri).downloaded;
	}

	/** A name of its own for the URI's file: its hash before the name the URI suggests. */
	public String createFileName(String fromUri) {
		// The hash prefix keeps apart URIs that suggest the same name. A hashCode of 97 gives
		// "61_", and a negative one gives eight hex digits.
		return Integer.toHexString(fromUri.hashCode()) + "_" + URLUtil.guessFileName(fromUri, null, null);
	}

	public synchronized void setFileName(String fromUri, String fileName) {
		item(fromUri).fileName = fileName;
	}

	/** The full path of the URI's file in getDirectory, or "" before it has a file name. */
	public synchronized String getFilePath(String fromUri) {
		return filePath(getItem(fromUri));
	}

	/** The path a partial file of the URI would take, or "" before it has a file name. */
	public synchronized String getTempFilePath(String fromUri) {
		String path = getFilePath(fromUri);
		// The partial file sits beside the final one with ".tmp" appended.
		return path.length() > 0 ? path + ".tmp" : "";
	}

	/** The platform points java.io.tmpdir at the app's cache folder, so no Context is needed. */
	public String getDirectory() {
		return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getAbsolutePath();
	}
}
