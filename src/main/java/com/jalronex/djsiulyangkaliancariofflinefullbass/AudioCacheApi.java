/*
 * Declares what a bound caller can do with the audio cache, keyed by each track's source URI:
 * report a download's size, progress and status, pin an item, start, queue or cancel downloads,
 * switch to or merge another cache file, and look up an item, whether it is cached, and its file
 * paths.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.PendingIntent;

/**
 * What a caller bound to AudioCacheService can ask of the audio cache.
 */
public interface AudioCacheApi {
	void setItemSize(String fromUri, int size);

	void setItemProgress(String fromUri, int progress, CacheItem.Status newStatus);

	void setItemStatus(String fromUri, CacheItem.Status newStatus);

	void setItemPinned(String fromUri, boolean pinned);

	boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

	String getCacheDirectory();

	void mergeAndDeleteCache(String filename);

	void switchToCache(String filename);

	boolean queueDownload(String fromUri);

	void cancelDownload(String url);

	boolean deleteCache(String uri);

	CacheItem getCacheItem(String fromUri);

	boolean isCached(String fromUri);

	boolean hasCachedFile(String fromUri);

	String getFilePath(String fromUri);

	String getTempFilePath(String fromUri);
}
