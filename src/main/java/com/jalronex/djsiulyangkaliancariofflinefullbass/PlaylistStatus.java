package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * What a PlaylistManager is doing, or how its last load, expansion or save ended; stored by name
 * in the manager's preferences.
 */
enum PlaylistStatus {
	/**
	 * The names are stored in preferences, so renaming a constant leaves statuses saved under the
	 * old name unreadable.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
