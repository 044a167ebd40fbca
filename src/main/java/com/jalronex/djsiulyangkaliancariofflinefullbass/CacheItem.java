package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * One entry of an AudioCacheMap: where the download of a URI stands and the file it goes to.
 */
public class CacheItem {
	public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

	/**
	 * A new item is READY, not downloaded, with zero size and progress.
	 */
	Status status = Status.READY;
	boolean downloaded;
	int size;
	int progress;
	/**
	 * Starts as an empty string, not null, so it can be read before any file is assigned.
	 */
	String fileName = "";

	/** The item of a URI the cache does not hold. */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
