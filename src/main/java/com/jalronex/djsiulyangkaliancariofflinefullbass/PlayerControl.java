package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.media.MediaPlayer;

/**
 * The player under AudioService: an android.media.MediaPlayer that tells which actions its track
 * allows.
 */
class PlayerControl extends MediaPlayer implements MediaPlayer.OnPreparedListener {

	/** Actions a track may or may not allow. */
	enum MediaAction {
		SEEK_TO
	}

	private final MediaPlayer.OnPreparedListener listener;
	private boolean prepared = false;

	PlayerControl(MediaPlayer.OnPreparedListener listener) {
		this.listener = listener;
		// The player listens to itself so it can record the prepared state before passing the
		// event on.
		setOnPreparedListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Set before the listener runs, so supports() already answers true inside the listener's
		// callback.
		prepared = true;
		listener.onPrepared(mediaPlayer);
	}

	/**
	 * The action is not consulted because SEEK_TO is the only one.
	 */
	boolean supports(MediaAction action) {
		// Seeking needs a prepared track; a live stream has no duration and cannot seek.
		return prepared && getDuration() > 0;
	}
}
