package com.jalronex.djsiulyangkaliancariofflinefullbass;

/**
 * An audio item made ready to play: the path SoundboardService takes (a file path, a URL or the
 * name of an asset), the title it shows, and whether it is a stream, which has no tags to read.
 */
final class LoadedItem {
	final String path;
	final String title;
	final boolean stream;

	/**
	 * All fields are final, so a changed item needs a new LoadedItem.
	 */
	LoadedItem(String path, String title, boolean stream) {
		this.path = path;
		this.title = title;
		this.stream = stream;
	}
}
