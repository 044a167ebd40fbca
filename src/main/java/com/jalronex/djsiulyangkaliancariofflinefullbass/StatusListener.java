package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Told when the status of a cached item changes.
 */
public interface StatusListener {
	/**
	 * fromUri is the key under which the item is held in the cache.
	 */
	void onStatusChanged(String fromUri, CacheItem.Status newStatus);
}
