package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * Receives a track's info on the main thread once it has been read.
 */
interface TrackInfoListener {
	/**
	 * May be given null. Audioplayer_1599888380_f8c58661e6 then blanks its track fields.
	 */
	void onTrackInfo(TrackInfo trackInfo);
}
