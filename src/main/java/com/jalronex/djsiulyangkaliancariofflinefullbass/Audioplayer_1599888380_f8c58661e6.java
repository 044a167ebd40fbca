/*
 * Ties the shared player screen of its base class to one section. It hands the base ten resource
 * ids for the section's texts and arrays, and routes load intents and the current playlist to this
 * section's static playlist manager. It also builds the callbacks that answer a track load. Once
 * tags arrive, or the update task runs instead, the item's name and path become the data source,
 * doPrepareHandler runs and dialog 3 gives way to dialog 2.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Intent;
import android.widget.Toast;

/**
 * The second audio player section: the screen of Audioplayer_1599888380_18d2513f9a over its own
 * playlist manager and resources, answering through its own four callbacks.
 */
public class Audioplayer_1599888380_f8c58661e6 extends Audioplayer_1599888380_18d2513f9a {
	@Override
	int[] getPlaylistResources() {
		// Six string ids come first, then four array ids. The arrays follow the order of the
		// files, titles, descriptions and track types parameters of PlaylistExpander.expand, which
		// indexes the last three by each position of files, so those three need at least as many
		// entries as files.
		return new int[] { R.string.audioplayer_1599888380_f8c58661e6_playlist_id,
				R.string.audioplayer_1599888380_f8c58661e6_playlist_title,
				R.string.audioplayer_1599888380_f8c58661e6_playlist_description,
				R.string.audioplayer_1599888380_f8c58661e6_playlist_author,
				R.string.audioplayer_1599888380_f8c58661e6_playlist_category,
				R.string.audioplayer_1599888380_f8c58661e6_playlist_file,
				R.array.audioplayer_1599888380_f8c58661e6_files,
				R.array.audioplayer_1599888380_f8c58661e6_titles,
				R.array.audioplayer_1599888380_f8c58661e6_descriptions,
				R.array.audioplayer_1599888380_f8c58661e6_track_types };
	}

	@Override
	Intent createLoadIntent(String filename) {
		return Audioplayer_1599888380_f8c58661e6_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1599888380_f8c58661e6_PlaylistManager.getActionPrefix();
	}

	@Override
	String getExtraPrefix() {
		// Unlike the manager prefix, this is a fixed string rather than one asked of the playlist
		// manager.
		return "com.jalronex.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.";
	}

	@Override
	Playlist getPlaylist() {
		return Audioplayer_1599888380_f8c58661e6_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setPlaylist(Playlist playlist) {
		Audioplayer_1599888380_f8c58661e6_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	ResultListener createResultListener(final AudioItem item) {
		// Passes a loaded item for the captured audio item back to the activity.
		return new ResultListener() {
			@Override
			public final void onItemLoaded(LoadedItem loadedItem) {
				onLoadItem(item, loadedItem);
			}

			@Override
			public final void onMessage(String message, int code) {
				// Only codes -3 and -1 (-1 marks a failed load) keep the message in errorMessage;
				// any other code is dropped.
				if ((code == -3) || (code == -1)) {
					errorMessage = message;
				}
			}
		};
	}

	@Override
	TrackInfoListener createTrackInfoListener(final AudioItem item) {
		return new TrackInfoListener() {
			@Override
			public final void onTrackInfo(TrackInfo trackInfo) {
				removeDialog(3);
				addPlayCounter();
				data_source_name = item.name;
				// A null trackInfo still starts the track, with a blank title, artist and album.
				if (trackInfo != null) {
					track_info_title = trackInfo.title;
					track_info_artist = trackInfo.artist;
					track_info_album = trackInfo.album;
				} else {
					track_info_title = "";
					track_info_artist = "";
					track_info_album = "";
				}
				track_info_genre = "";
				data_source_path = item.path;
				doPrepareHandler();
				playing_all_tracks = true;
				resetPlayer();
				showDialog(2);
			}
		};
	}

	@Override
	Runnable createTrackInfoUpdateTask(final AudioItem item) {
		// Starts the item as the listener above does, but with every tag blank, and it calls
		// resetPlayer before setting the source fields rather than after doPrepareHandler.
		return new Runnable() {
			@Override
			public final void run() {
				removeDialog(3);
				addPlayCounter();
				resetPlayer();
				data_source_name = item.name;
				track_info_title = "";
				track_info_artist = "";
				track_info_album = "";
				track_info_genre = "";
				data_source_path = item.path;
				doPrepareHandler();
				playing_all_tracks = true;
				showDialog(2);
			}
		};
	}

	@Override
	Runnable createTrackInfoErrorTask() {
		// Only swaps out dialog 3 for a long toast; no player field is touched.
		return new Runnable() {
			@Override
			public final void run() {
				removeDialog(3);
				Toast.makeText(Audioplayer_1599888380_f8c58661e6.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
			}
		};
	}
}
