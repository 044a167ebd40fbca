package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one track at a time through a PlayerControl, with audio focus and a media notification in
 * the foreground while it plays. Subclasses map their intents' actions to the methods here.
 * <p>
 * The extras it reads:
 * <ul>
 * <li>play(Intent), the PLAY action: {@link #EXTRA_PATH} the track (a path starting with "/", a URL
 * with "://", or else a file name in the app's assets) and {@link #EXTRA_TITLE} its title for the
 * notification. Without a path, or with the track already loaded, it resumes the loaded track.
 * {@link #EXTRA_NEXT_PATHS} and {@link #EXTRA_NEXT_TITLES}, when given, are the tracks that play
 * after it, in order.</li>
 * <li>playFromUrl(Intent), the URL action: {@link #EXTRA_URL}, {@link #EXTRA_TITLE} and
 * {@link #EXTRA_POSITION}, the millisecond to resume from.</li>
 * <li>playIfPaused(Intent): the same extras as play(Intent), used only when paused.</li>
 * </ul>
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener {
	public static final String EXTRA_PATH = "com.sampledev.djsiulyangkaliancariofflinefullbass.extra.PATH";
	public static final String EXTRA_TITLE = "com.sampledev.djsiulyangkaliancariofflinefullbass.extra.TITLE";
	public static final String EXTRA_NEXT_PATHS = "com.sampledev.djsiulyangkaliancariofflinefullbass.extra.NEXT_PATHS";
	public static final String EXTRA_NEXT_TITLES = "com.sampledev.djsiulyangkaliancariofflinefullbass.extra.NEXT_TITLES";
	public static final String EXTRA_URL = "com.sampledev.djsiulyangkaliancariofflinefullbass.extra.URL";
	public static final String EXTRA_POSITION = "com.sampledev.djsiulyangkaliancariofflinefullbass.extra.POSITION";
	private static final String CHANNEL_ID = "audio_playback";
	/**
	 * Every startForeground call uses this id, so each call replaces the one media notification.
	 */
	private static final int NOTIFICATION_ID = 1;

	/** Where the player is: loading a track, playing it, paused, or holding none. */
	enum PlayerState {
		Stopped, Preparing, Playing, Paused
	}

	/** Whether the system has granted this service audio focus. */
	enum FocusState {
		Focused, NoFocus
	}

	PlayerState state = PlayerState.Stopped;
	PlayerControl player = null;
	FocusState audioFocus = FocusState.NoFocus;
	AudioFocusHelper focusHelper = null;
	private String trackPath = null;
	private String trackTitle = null;
	private String url = null;
	private long startPosition = 0;
	private String notificationText = "";
	private ArrayList<String> nextPaths = new ArrayList<String>();
	private ArrayList<String> nextTitles = new ArrayList<String>();
	/** The playlist a PlaylistManager last loaded or expanded; its title is the notification's subtext. */
	private static volatile Playlist playlist = null;

	@Override
	public void onCreate() {
		super.onCreate();
		focusHelper = new AudioFocusHelper(this);
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			stop();
		}
		super.onDestroy();
	}

	void play(Intent intent) {
		String path = intent.getStringExtra(EXTRA_PATH);
		// A new path, or no player yet, loads the track. The same path with a player, or no path,
		// resumes.
		if (path != null && (player == null || !path.equals(trackPath))) {
			ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_NEXT_PATHS);
			ArrayList<String> titles = intent.getStringArrayListExtra(EXTRA_NEXT_TITLES);
			// Missing extras clear any queue left from an earlier PLAY.
			nextPaths = paths != null ? paths : new ArrayList<String>();
			nextTitles = titles != null ? titles : new ArrayList<String>();
			load(path, intent.getStringExtra(EXTRA_TITLE), 0);
		} else if (player != null && state != PlayerState.Preparing) {
			requestAudioFocus();
			setState(PlayerState.Playing);
			showNotification();
		}
	}

	void playFromUrl(Intent intent) {
		String newUrl = intent.getStringExtra(EXTRA_URL);
		if (newUrl != null) {
			long position = intent.getLongExtra(EXTRA_POSITION, 0);
			// load comes before url is set. load calls stop(), which stops and clears the old url;
			// setting url first would make it stop the new one.
			load(newUrl, intent.getStringExtra(EXTRA_TITLE), position);
			url = newUrl;
			resumeUrl(newUrl, position);
		}
	}

	private void load(String path, String title, long position) {
		if (player != null) {
			// stop() releases the old player, clears url and drops foreground and focus; focus is
			// then asked for again.
			stop();
		}
		requestAudioFocus();
		trackPath = path;
		trackTitle = title != null ? title : path;
		startPosition = position;
		player = new PlayerControl(this);
		player.setAudioAttributes(getAudioAttributes());
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// A finished track advances the queue the same way skip does.
				skip();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				stop();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
		try {
			if (path.startsWith("/") || path.contains("://")) {
				player.setDataSource(path);
			} else {
				AssetFileDescriptor descriptor = getAssets().openFd(path);
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				// setDataSource has taken the descriptor by this point, so it may be closed.
				descriptor.close();
			}
			setState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException e) {
			stop();
		}
	}

	void pause(boolean ignoreIfStopped) {
		// A stopped player only takes the Paused state when the caller asks for it, so a later
		// PLAY_IF_PAUSED can start the track it names.
		if (state == PlayerState.Playing || (state == PlayerState.Stopped && !ignoreIfStopped)) {
			setState(PlayerState.Paused);
			if (player != null) {
				showNotification();
			}
		}
	}

	void pauseIfPlaying() {
		if (state == PlayerState.Playing) {
			pause(true);
		}
	}

	void playIfPaused(Intent intent) {
		if (state == PlayerState.Paused) {
			play(intent);
		}
	}

	/** Ends the current track as if it had played to its end, and plays the next one PLAY gave. */
	void skip() {
		if (player != null) {
			// The player is released before onTrackCompleted runs. nextTitles must hold at least
			// as many entries as nextPaths. With an empty queue, playback stays stopped.
			stop();
			onTrackCompleted();
			if (!nextPaths.isEmpty()) {
				load(nextPaths.remove(0), nextTitles.remove(0), 0);
			}
		}
	}

	void rewind() {
		if (player != null && player.supports(PlayerControl.MediaAction.SEEK_TO)) {
			player.seekTo(0);
		}
	}

	void stop() {
		// url is cleared after stopUrl, so a second stop does not stop it again.
		if (url != null) {
			stopUrl(url);
			url = null;
		}
		// Also runs with no player, so a stop with no player still drops foreground and focus.
		setState(PlayerState.Stopped);
		stopForeground(true);
		abandonAudioFocus();
		onPlaybackStopped();
	}

	/** Moves the player into the state: Playing starts it, Paused pauses it, Stopped releases it. */
	void setState(PlayerState newState) {
		state = newState;
		// With no player only the field changes; pause() relies on this to mark a stopped service
		// Paused.
		if (player == null) {
			return;
		}
		if (newState == PlayerState.Playing) {
			// startPosition applies only to the first Playing after a load and is then reset, so
			// later resumes keep the current position. The int cast wraps past 2147483647 ms,
			// about 24.8 days.
			if (startPosition > 0 && player.supports(PlayerControl.MediaAction.SEEK_TO)) {
				player.seekTo((int) startPosition);
			}
			startPosition = 0;
			player.start();
		} else if (newState == PlayerState.Paused) {
			player.pause();
		} else if (newState == PlayerState.Stopped) {
			player.release();
			player = null;
		}
	}

	static void playlistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	static void playlistExpanded(Playlist expanded) {
		playlist = expanded;
	}

	void setNotificationText(String text) {
		notificationText = text;
	}

	String getTrackTitle() {
		return trackTitle;
	}

	/** Shows the media notification in the foreground, with Pause while playing and Play otherwise. */
	void showNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel is created on every call, on API 26 and up; asking again for an existing
			// channel leaves it in place.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		boolean playing = state == PlayerState.Playing;
		builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(notificationText)
				.setSubText(playlist != null ? playlist.title : null)
				.setOngoing(playing)
				.setShowWhen(false)
				.addAction(action(android.R.drawable.ic_media_rew, getRewindAction()))
				.addAction(playing ? action(android.R.drawable.ic_media_pause, getPauseAction())
						: action(android.R.drawable.ic_media_play, getPlayAction()))
				.addAction(action(android.R.drawable.ic_media_next, getSkipAction()))
				.addAction(action(android.R.drawable.ic_menu_close_clear_cancel, getStopAction()))
				.setStyle(new Notification.MediaStyle()
						.setShowActionsInCompactView(firstCompactAction(), secondCompactAction()));
		startForeground(NOTIFICATION_ID, builder.build());
	}

	@SuppressWarnings("deprecation")
	private Notification.Action action(int icon, String action) {
		// The intent is explicit to getClass(), so the running subclass receives the action.
		Intent intent = new Intent(action, null, this, getClass());
		// Each action gets its own request code, its action's hashCode. FLAG_IMMUTABLE is needed
		// because apps targeting API 31 and up must state mutability.
		return new Notification.Action(icon, null, PendingIntent.getService(this, action.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	AudioAttributes getAudioAttributes() {
		return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
	}

	protected abstract void resumeUrl(String url, long position);

	protected abstract void stopUrl(String url);

	protected abstract void onShuffle();

	protected abstract void onRepeat();

	protected abstract void onTrackCompleted();

	protected abstract void onPlaybackStopped();

	public abstract String getPlayAction();

	public abstract String getPauseAction();

	public abstract String getSkipAction();

	public abstract String getStopAction();

	public abstract String getRewindAction();

	/** Index among the notification's actions (rewind, play/pause, skip, stop) shown first in compact view. */
	abstract int firstCompactAction();

	abstract int secondCompactAction();

	abstract AudioFocusRequest getAudioFocusRequest();

	abstract void requestAudioFocus();

	abstract void abandonAudioFocus();
}
