package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Receives, on the main thread, an item once it is loaded, or a message with its flag when it
 * is not (-1: the load failed).
 */
interface ResultListener {
	void onItemLoaded(LoadedItem loadedItem);

	/**
	 * Codes other than -1 also arrive here. Audioplayer_1599888380_f8c58661e6 keeps only -3 and -1
	 * as its last error.
	 */
	void onMessage(String message, int flag_id);
}
