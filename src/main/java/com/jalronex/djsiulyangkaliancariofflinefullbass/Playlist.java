package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of an audio player section and its tracks. PlaylistExpander builds one from the
 * section's resource arrays; PlaylistLoader saves one to, and reads one from, the app's private
 * files.
 */
class Playlist implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved playlist files readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private enum Progress { PENDING, RUNNING, DONE, FAILED }

	String id;
	String title;
	String description;
	String author;
	String category;
	String artwork;
	/**
	 * Never null on a new playlist, so a playlist without tracks has an empty list.
	 */
	List<AudioItem> tracks = new ArrayList<AudioItem>();

	/**
	 * Reads or writes one playlist file, serialized; the time the file was saved is its
	 * modification time.
	 */
	static class PlaylistLoader {
		enum CancelState { NONE, CANCELLED }

		/**
		 * Volatile so a cancel set from another thread is seen. It is checked only when read
		 * starts.
		 */
		volatile CancelState cancelState = CancelState.NONE;
		/** When the opened file was saved, in milliseconds since the epoch. */
		long timestamp;
		private volatile Progress progress = Progress.PENDING;
		private Playlist playlist;
		private String filename;

		PlaylistLoader() {
		}

		PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** Finds the file and when it was saved; read then gives its playlist. */
		void open(Context context, String filename) throws FileNotFoundException {
			progress = Progress.RUNNING;
			// Resolves in the app's private files directory, the same place openFileInput reads
			// from.
			File file = context.getFileStreamPath(filename);
			if (!file.isFile()) {
				progress = Progress.FAILED;
				throw new FileNotFoundException(file.getPath());
			}
			// Set only once the file is found, so read must follow a successful open.
			this.filename = filename;
			// Zero when the modification time cannot be read.
			timestamp = file.lastModified();
		}

		/** Returns the opened file's playlist, or null when cancelled. */
		Playlist read(Context context) throws IOException {
			// A cancel is honoured only before reading starts; a read already under way runs to
			// the end.
			if (isCancelled()) {
				return null;
			}
			try {
				ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename));
				try {
					playlist = (Playlist) in.readObject();
				} finally {
					in.close();
				}
			} catch (ClassNotFoundException e) {
				progress = Progress.FAILED;
				// Wrapped so callers handle a single exception type.
				throw new IOException(e);
			} catch (IOException e) {
				progress = Progress.FAILED;
				throw e;
			}
			progress = Progress.DONE;
			return playlist;
		}

		void write(Context context, String filename) throws IOException {
			progress = Progress.RUNNING;
			try {
				ObjectOutputStream out = new ObjectOutputStream(
						context.openFileOutput(filename, Context.MODE_PRIVATE));
				try {
					out.writeObject(playlist);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				progress = Progress.FAILED;
				throw e;
			}
			progress = Progress.DONE;
		}

		boolean isCancelled() {
			return cancelState == CancelState.CANCELLED;
		}

		boolean hasError() {
			return progress == Progress.FAILED;
		}

		boolean isPending() {
			return progress == Progress.PENDING;
		}

		boolean isRunning() {
			return progress == Progress.RUNNING;
		}
	}

	/**
	 * Builds a playlist with one track for each entry of the section's arrays of files, titles,
	 * descriptions and track types; a cancel stops it between tracks.
	 */
	static class PlaylistExpander {
		String description;
		String author;
		String category;
		String artwork;
		private final String id;
		private final String title;
		private final List<AudioItem> tracks = new ArrayList<AudioItem>();
		private volatile Progress progress = Progress.PENDING;
		private volatile boolean cancelled;

		PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
				String[] trackTypes) {
			progress = Progress.RUNNING;
			// Progress ends as DONE even after a cancel, so use isCancelled to tell when the track
			// list is only partial.
			for (int i = 0; i < files.length && !cancelled; i++) {
				// The titles, descriptions and track types arrays need at least files.length
				// entries, and their extra entries are ignored. For example, three files with two
				// titles throws at i = 2.
				tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
			}
			progress = Progress.DONE;
			return this;
		}

		Playlist build() {
			Playlist playlist = new Playlist();
			playlist.id = id;
			playlist.title = title;
			playlist.description = description;
			playlist.author = author;
			playlist.category = category;
			playlist.artwork = artwork;
			// The tracks are copied into the playlist's own list, so a later expand does not
			// change a playlist already built.
			playlist.tracks.addAll(tracks);
			return playlist;
		}

		void cancel() {
			cancelled = true;
		}

		boolean isCancelled() {
			return cancelled;
		}

		boolean isPending() {
			return progress == Progress.PENDING;
		}

		boolean isRunning() {
			return progress == Progress.RUNNING;
		}
	}
}
