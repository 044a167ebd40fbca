/*
 * Robolectric tests for the audioplayer screens: each test opens a screen, runs by hand the
 * playlist manager services the screen starts, taps a track, and checks the info dialog and the
 * play request. The media player shadow gives every source 1500 ms of audio. Every asset
 * descriptor is given the same title and artist tags. The screens bind to one SoundboardService
 * instance, so the test can read its state after each button press. A final test covers a track
 * whose tags cannot be read and a track whose file is gone.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerTest {
    /**
     * Application under test; its shadow records started services and bindings.
     */
    Application app;
    /**
     * The one service instance the screens bind to; tests read its state and title directly.
     */
    SoundboardService player;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source is reported as 1500 ms long with no preparation delay, so completion
        // fires once the looper has run 1.5 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // every asset descriptor counts as one data source, so its tags can be given here
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // Registered under the single "asset" source, so each asset track reads title Sine and
        // artist Generator.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Sine");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Generator");
        // Created but never started; only binding and explicit onStartCommand calls drive it.
        player = Robolectric.buildService(SoundboardService.class).create().get();
        // Any bind to SoundboardService gets this instance's binder, so the dialog buttons act on
        // the same object the assertions inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundboardService.class), player.onBind(null));
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 seconds), and idles the main looper each round
     * so callbacks posted from worker threads run. It fails with an assertion if the condition
     * never holds.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen, runs the playlist manager intents it starts, and returns its filled list. */
    @SuppressWarnings("unchecked")
    ListView open(Class<? extends Activity> screen) throws Exception {
        // setup() runs the activity through create, start and resume, so the list exists before
        // any playlist arrives.
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.track_list);
        // Robolectric only records started services. Each round takes the next recorded intent and
        // runs it as a real service, so loading and expanding actually happen. The loop stops once
        // the list has an adapter.
        await(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                try {
                    // The service class is looked up by the component's class name, so any manager
                    // the screen starts is handled without naming it here.
                    Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                            .create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return list.getAdapter() != null;
        });
        return list;
    }

    /** Taps a track and waits for dialog 2. */
    static Dialog tap(ListView list, int position) throws Exception {
        shadowOf(list).performItemClick(position);
        // Requiring track_info skips any showing dialog that lacks that view, so only the track
        // dialog ends the wait.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.track_info) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The next service start with an action (binding to SoundboardService records one without). */
    Intent played() {
        Intent intent;
        // Skips action-less intents until one with an action turns up; returns null once the
        // recorded queue is empty.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && intent.getAction() == null);
        return intent;
    }

    /**
     * Assumes the view exists and is a TextView; a missing id throws NullPointerException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheTappedTrack() throws Exception {
        ListView list = open(Audioplayer_1599888380_18d2513f9a.class);
        // The playlist for this screen holds three tracks, and the tapped position 1 is the second
        // file.
        assertEquals(3, list.getCount());
        assertEquals("audioplayer_18d2513f9a_2.wav", Audioplayer_1599888380_18d2513f9a_PlaylistManager.getPlaylist().tracks.get(1).path);
        // The dialog shows name, artist tag and description for the tapped track.
        Dialog dialog = tap(list, 1);
        assertEquals("Tone C5", text(dialog, R.id.data_source_name));
        assertEquals("Generator", text(dialog, R.id.track_info));
        assertEquals("523 Hz, 1.5 seconds", text(dialog, R.id.data_source_description));
        // The tap asks for playback with a service intent whose EXTRA_PATH names the track file.
        Intent play = played();
        assertEquals("audioplayer_18d2513f9a_2.wav", play.getStringExtra(AudioService.EXTRA_PATH));
        // Robolectric does not deliver the play intent itself, so it is handed to the bound
        // service here.
        player.onStartCommand(play, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.PlayerState.Playing, player.state);
        assertEquals("Tone C5", player.getTrackTitle());
        // playing all tracks: when it ends, the next one of the playlist plays
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("Tone E5", player.getTrackTitle());
        assertEquals(AudioService.PlayerState.Playing, player.state);
        // dialog 2's buttons act on the bound service
        dialog.findViewById(R.id.pause_play).performClick();
        assertEquals(AudioService.PlayerState.Paused, player.state);
        // Pause/Play goes on with the paused track, not the tapped one
        dialog.findViewById(R.id.pause_play).performClick();
        assertEquals(AudioService.PlayerState.Playing, player.state);
        assertEquals("Tone E5", player.getTrackTitle());
        dialog.findViewById(R.id.stop).performClick();
        assertEquals(AudioService.PlayerState.Stopped, player.state);
    }

    @Test
    public void f8c58661e6UsesItsManagerAndCallbacks() throws Exception {
        ListView list = open(Audioplayer_1599888380_f8c58661e6.class);
        // This screen's manager is reached through getCurrentPlaylist, and its playlist holds two
        // tracks.
        assertEquals(2, Audioplayer_1599888380_f8c58661e6_PlaylistManager.getCurrentPlaylist().tracks.size());
        Dialog dialog = tap(list, 0);
        // its own track info callback shows the title, which the base's does not
        assertEquals("Sine\nGenerator", text(dialog, R.id.track_info));
        assertEquals("Tone G4", text(dialog, R.id.data_source_name));
        // Tapping position 0 sends the first track's path to the service.
        assertEquals("audioplayer_f8c58661e6_1.wav", played().getStringExtra(AudioService.EXTRA_PATH));
    }

    @Test
    public void _305c372521ExpandsSavesAndLoadsItsPlaylist() throws Exception {
        // The first open finds no saved playlist, so the manager expands it from resources and
        // writes it to the screen's playlist file.
        assertEquals(2, open(Audioplayer_1599888377_305c372521.class).getCount());
        assertTrue(app.getFileStreamPath(app.getString(R.string.audioplayer_1599888377_305c372521_playlist_file)).isFile());
        // Clearing the in-memory playlist makes the second open read the file back instead of
        // reusing the list.
        Audioplayer_1599888377_305c372521_PlaylistManager.setCurrentPlaylist(null);
        ListView list = open(Audioplayer_1599888377_305c372521.class);
        assertEquals("Tone D5", ((AudioItem) list.getItemAtPosition(1)).name);
        // A playlist just read from a recent file leaves the status FRESH.
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1599888377_305c372521_PlaylistManager.readStatus(app));
    }

    @Test
    public void unreadableTagsAndFailedLoadsShowTheirMessageAndPlayNothing() throws Exception {
        // An empty file that exists, so only the metadata read fails, not the file lookup.
        File bad = new File(app.getCacheDir(), "bad.wav");
        new FileOutputStream(bad).close();
        // The retriever shadow throws for this exact path, which the screen must turn into the
        // unable-to-get-info toast.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getPath()), new IllegalArgumentException());
        Playlist playlist = new Playlist();
        playlist.tracks.add(new AudioItem("Bad", "", bad.getPath(), "file"));
        // An asset name with no matching asset, so preparing it fails with a message naming the
        // file.
        playlist.tracks.add(new AudioItem("Gone", "", "gone.wav", "asset"));
        // Written under this screen's playlist file name, so opening the screen lists these two
        // tracks instead of its resource playlist.
        new Playlist.PlaylistLoader(playlist).write(app, app.getString(R.string.audioplayer_1599888380_18d2513f9a_playlist_file));
        ListView list = open(Audioplayer_1599888380_18d2513f9a.class);
        shadowOf(list).performItemClick(0);
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(1);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("gone.wav"));
        // Neither failure leaves a play request with an action among the started services.
        assertNull(played());
    }
}
