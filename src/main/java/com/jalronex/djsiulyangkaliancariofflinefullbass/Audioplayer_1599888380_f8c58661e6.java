package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Intent;

/**
 * The second audio player section: the screen of Audioplayer_1599888380_18d2513f9a over its own
 * playlist manager and resources, answering through its own four callbacks ($16 to $19).
 */
public class Audioplayer_1599888380_f8c58661e6 extends Audioplayer_1599888380_18d2513f9a {
	@Override
	int[] getPlaylistResources() {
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
	ResultListener createResultListener(AudioItem item) {
		return new Audioplayer_1599888380_f8c58661e6$16(this, item);
	}

	@Override
	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new Audioplayer_1599888380_f8c58661e6$17(this, item);
	}

	@Override
	Runnable createTrackInfoUpdateTask(AudioItem item) {
		return new Audioplayer_1599888380_f8c58661e6$18(this, item);
	}

	@Override
	Runnable createTrackInfoErrorTask() {
		return new Audioplayer_1599888380_f8c58661e6$19(this);
	}
}
