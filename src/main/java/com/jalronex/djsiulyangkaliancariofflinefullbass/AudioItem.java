package com.jalronex.djsiulyangkaliancariofflinefullbass;

import java.io.Serializable;

/**
 * One track of a playlist: its name and description, where it is (a file or a URL) and its
 * track type.
 */
class AudioItem implements Serializable {
	/**
	 * Kept fixed so serialized items still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	final String name;
	final String description;
	final String path;
	final String trackType;

	AudioItem(String name, String description, String path, String trackType) {
		this.name = name;
		this.description = description;
		this.path = path;
		this.trackType = trackType;
	}
}
