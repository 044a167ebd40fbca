/*
 * Robolectric tests that drive SoundboardService through start intents whose actions are names
 * appended to one prefix, then check its package-visible player, state, audioFocus and focusHelper
 * fields. setUp starts the service with a PLAY intent and drains the main looper, so each test
 * begins with the intro track already playing. send delivers a later intent the same way and
 * drains the looper again, because the service's work finishes only once queued main-thread tasks
 * have run.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.jalronex.djsiulyangkaliancariofflinefullbass.AudioService.FocusState;
import com.jalronex.djsiulyangkaliancariofflinefullbass.AudioService.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    static final String A = "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.";
    SoundboardService s;

    @Before
    public void setUp() {
        // Every data source reports a length of 60000 ms and prepares with no delay, so a seek to
        // 5000 ms lands inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Delivers the PLAY intent as start id 1, so the service is already playing before any
        // test body runs.
        s = Robolectric.buildService(SoundboardService.class, play()).create().startCommand(0, 1).get();
        idle();
    }

    static Intent play() {
        return new Intent(A + "PLAY").putExtra(AudioService.EXTRA_PATH, "/sdcard/intro.mp3")
                .putExtra(AudioService.EXTRA_TITLE, "Intro");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(Intent i) {
        // Calls onStartCommand directly with start id 2, skipping Context.startService.
        s.onStartCommand(i, 0, 2);
        idle();
    }

    @Test
    public void playIntentPlaysTrackWithNotification() {
        assertTrue(s.player.isPlaying());
        assertEquals(PlayerState.Playing, s.state);
        Notification n = shadowOf(s).getLastForegroundNotification();
        // The expected text is the title followed by the playing label in parentheses, for example
        // "Intro (" + label + ")".
        assertEquals("Intro (" + s.getString(R.string.audio_notification_playing) + ")",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void playWhilePlayingRestartsAtZero() {
        s.player.seekTo(5000);
        idle();
        assertEquals(5000, s.player.getCurrentPosition());
        // A second PLAY for the track that is already playing must seek back to 0 rather than
        // carry on from 5000.
        send(play());
        assertEquals(0, s.player.getCurrentPosition());
        assertTrue(s.player.isPlaying());
    }

    @Test
    public void pauseAndPlayIfPaused() {
        send(new Intent(A + "PAUSE"));
        assertEquals(PlayerState.Paused, s.state);
        assertFalse(s.player.isPlaying());
        send(new Intent(A + "PLAY_IF_PAUSED"));
        assertEquals(PlayerState.Playing, s.state);
        assertTrue(s.player.isPlaying());
        send(new Intent(A + "STOP"));
        send(new Intent(A + "PAUSE"));
        // putExtras copies in the path and title of play(), showing that even with a track
        // supplied, PLAY_IF_PAUSED does nothing after a STOP; the player stays released as null.
        send(new Intent(A + "PLAY_IF_PAUSED").putExtras(play()));
        assertEquals(PlayerState.Stopped, s.state);
        assertNull(s.player);
    }

    @Test
    public void noisyOutputPauses() {
        // Sent through the application, as the system would send it when the audio output is about
        // to become noisy.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(PlayerState.Paused, s.state);
        assertFalse(s.player.isPlaying());
    }

    @Test
    public void focusAskedOnPlayGivenUpOnStop() {
        ShadowAudioManager am = shadowOf((AudioManager) s.getSystemService(Context.AUDIO_SERVICE));
        assertEquals(FocusState.Focused, s.audioFocus);
        assertNotNull(am.getLastAudioFocusRequest());
        s.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayerState.Paused, s.state);
        s.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(s.player.isPlaying());
        send(new Intent(A + "STOP"));
        assertEquals(FocusState.NoFocus, s.audioFocus);
        assertNotNull(am.getLastAbandonedAudioFocusRequest());
        // Makes the next focus request fail, so the PLAY that follows leaves the focus state at
        // NoFocus.
        am.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        send(play());
        assertEquals(FocusState.NoFocus, s.audioFocus);
    }
}
