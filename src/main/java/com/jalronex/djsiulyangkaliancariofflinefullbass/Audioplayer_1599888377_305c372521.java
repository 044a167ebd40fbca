/*
 * Runs the base audio player screen against another playlist: each override swaps in this
 * section's resource IDs or its own playlist manager, so loading, expanding, listing and playing
 * go through that manager's broadcasts and stored playlist.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Intent;

/**
 * The third audio player section: the screen of Audioplayer_1599888380_18d2513f9a over its own
 * playlist manager and resources.
 */
public class Audioplayer_1599888377_305c372521 extends Audioplayer_1599888380_18d2513f9a {
	@Override
	int[] getPlaylistResources() {
		// The order must match the base class's fixed indexes: six strings with the save file at
		// index 5, then the files, titles, descriptions and track types arrays at 6 to 9.
		return new int[] { R.string.audioplayer_1599888377_305c372521_playlist_id,
				R.string.audioplayer_1599888377_305c372521_playlist_title,
				R.string.audioplayer_1599888377_305c372521_playlist_description,
				R.string.audioplayer_1599888377_305c372521_playlist_author,
				R.string.audioplayer_1599888377_305c372521_playlist_category,
				R.string.audioplayer_1599888377_305c372521_playlist_file,
				R.array.audioplayer_1599888377_305c372521_files,
				R.array.audioplayer_1599888377_305c372521_titles,
				R.array.audioplayer_1599888377_305c372521_descriptions,
				R.array.audioplayer_1599888377_305c372521_track_types };
	}

	@Override
	Intent createLoadIntent(String filename) {
		return Audioplayer_1599888377_305c372521_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	String getManagerPrefix() {
		return Audioplayer_1599888377_305c372521_PlaylistManager.getActionPrefix();
	}

	@Override
	String getExtraPrefix() {
		// expandPlaylist puts this before each extra name on its EXPAND intent.
		return "com.jalronex.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.";
	}

	@Override
	Playlist getPlaylist() {
		return Audioplayer_1599888377_305c372521_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setPlaylist(Playlist playlist) {
		Audioplayer_1599888377_305c372521_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
