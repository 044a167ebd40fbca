/*
 * Runs soundboard playback as a service built on AudioService, using the player, state and focus
 * fields it inherits. onStartCommand maps each action string to play, pause, skip, stop, rewind,
 * URL playback or a conditional play or pause. A receiver registered in onCreate and removed in
 * onDestroy turns the audio-becoming-noisy broadcast into a pause command sent straight back
 * through onStartCommand. Audio focus goes through focusHelper: on Android O and later it uses one
 * cached AudioFocusRequest, on older versions it uses stream focus. The audioFocus field stops
 * repeated requests or releases.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    /**
     * getAudioFocusRequest builds this lazily and then reuses it, so requesting and abandoning
     * focus use the same object.
     */
    protected AudioFocusRequest audioFocusRequest = null;

    // Pauses playback when the audio output becomes noisy (e.g. headphones unplugged)
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Intent i = new Intent("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PAUSE",
                        null, context, AudioService.class);
                i.putExtra("com.sampledev.djsiulyangkaliancariofflinefullbass.extra.IGNORE_PAUSE_IF_STOPPED", true);
                // Calling onStartCommand directly runs the pause at once in this process, without
                // going through startService.
                onStartCommand(i, 0, 0);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A failed registration is ignored, so the service still starts. onDestroy ignores a
        // failed unregister in the same way.
        try {
            getApplicationContext().registerReceiver(noisyReceiver,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(noisyReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder wrapped around this instance.
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and so is an action not in this list.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PLAY".equals(action)) {
                play(intent);
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.SKIP".equals(action)) {
                skip();
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.STOP".equals(action)) {
                stop();
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.REWIND".equals(action)) {
                rewind();
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.URL".equals(action)) {
                playFromUrl(intent);
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PAUSE_IF_PLAYING"
                    .equals(action)) {
                pauseIfPlaying();
            } else if ("com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PLAY_IF_PAUSED"
                    .equals(action)) {
                playIfPaused(intent);
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    final void play(Intent intent) {
        // Restart from the beginning when a sound is already playing
        if (state == AudioService.PlayerState.Playing && player != null
                && player.supports(PlayerControl.MediaAction.SEEK_TO)) {
            player.seekTo(0);
        }
        super.play(intent);
    }

    @Override
    protected final void resumeUrl(String url, final long position) {
    }

    /**
     * Runs when the MediaPlayer has finished preparing. It marks the state Playing and shows the
     * track title followed by the localized playing label in parentheses, so a title X gives "X
     * (label)".
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(PlayerState.Playing);
        setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        showNotification();
    }

    /**
     * This hook, and the resume, repeat, completion, stop-URL and stopped hooks below, have empty
     * bodies, so those events cause no extra work in this subclass.
     */
    @Override
    protected final void onShuffle() {
    }

    @Override
    protected final void onRepeat() {
    }

    @Override
    protected final void onTrackCompleted() {
    }

    @Override
    public final String getPlayAction() {
        return "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.STOP";
    }

    @Override
    protected final void stopUrl(String url) {
    }

    @Override
    protected final void onPlaybackStopped() {
    }

    @Override
    final int firstCompactAction() {
        return 1;
    }

    @Override
    final int secondCompactAction() {
        return 2;
    }

    @Override
    public final String getSkipAction() {
        return "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.REWIND";
    }

    /**
     * With GAIN_TRANSIENT_MAY_DUCK and setWillPauseWhenDucked(true), a duck loss is sent to
     * focusHelper instead of the system lowering the volume. Accepting delayed gain lets focus be
     * granted later.
     */
    @Override
    final AudioFocusRequest getAudioFocusRequest() {
        if (this.audioFocusRequest == null) {
            AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            builder.setAudioAttributes(getAudioAttributes());
            builder.setAcceptsDelayedFocusGain(true);
            builder.setWillPauseWhenDucked(true);
            builder.setOnAudioFocusChangeListener(focusHelper);
            this.audioFocusRequest = builder.build();
        }
        return this.audioFocusRequest;
    }

    /**
     * Focus is requested only when it is not already Focused and focusHelper exists. The field
     * changes only if the helper reports success, so a failed request leaves the state as it was
     * and a later call tries again.
     */
    @Override
    final void requestAudioFocus() {
        // AudioFocusRequest exists only from API 26 (O), so older devices request focus on
        // STREAM_MUSIC instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocus != FocusState.Focused && focusHelper != null
                    && focusHelper.requestFocus(getAudioFocusRequest())) {
                audioFocus = FocusState.Focused;
            }
        } else {
            if (audioFocus != FocusState.Focused && focusHelper != null
                    && focusHelper.requestStreamFocus(AudioManager.STREAM_MUSIC)) {
                audioFocus = FocusState.Focused;
            }
        }
    }

    /**
     * Works like requestAudioFocus in reverse: it releases only when Focused, and on O and later
     * it passes the cached request. The state becomes NoFocus only when the helper reports
     * success.
     */
    @Override
    final void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocus == FocusState.Focused && focusHelper != null
                    && focusHelper.abandonFocus(getAudioFocusRequest())) {
                audioFocus = FocusState.NoFocus;
            }
        } else {
            if (audioFocus == FocusState.Focused && focusHelper != null && focusHelper.abandonStreamFocus()) {
                audioFocus = FocusState.NoFocus;
            }
        }
    }
}
