package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * The tags read from a track's file.
 */
final class TrackInfo {
	final String title;
	final String artist;
	final String album;
	final String genre;

	/**
	 * All fields are final; a TrackInfo is fixed when it is built.
	 */
	TrackInfo(String title, String artist, String album, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.genre = genre;
	}
}
