package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Asks the system for audio focus on behalf of an AudioService, pauses it when focus is lost and
 * resumes what that loss paused when focus comes back.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioService service;
	private final AudioManager audioManager;
	private boolean pausedByLoss = false;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	boolean requestFocus(AudioFocusRequest request) {
		return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	boolean requestStreamFocus(int streamType) {
		// The older, stream-based request asks for transient focus that allows ducking.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	boolean abandonFocus(AudioFocusRequest request) {
		return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	boolean abandonStreamFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			// Also the late answer to a request the system delayed.
			service.audioFocus = AudioService.FocusState.Focused;
			if (pausedByLoss) {
				pausedByLoss = false;
				// An intent with no path makes play() resume the loaded track. playIfPaused does
				// nothing if the player is no longer Paused by then.
				service.playIfPaused(new Intent());
			}
		} else if (focusChange < 0) {
			// Every kind of loss is negative; a permanent one must be asked for again.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				service.audioFocus = AudioService.FocusState.NoFocus;
			}
			pausedByLoss = service.state == AudioService.PlayerState.Playing;
			if (pausedByLoss) {
				// pause(true) leaves a stopped player alone.
				service.pause(true);
			}
		}
	}
}
