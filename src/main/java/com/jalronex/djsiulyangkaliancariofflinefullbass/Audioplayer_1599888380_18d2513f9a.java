/*
 * Lists a section's playlist and plays a tapped track through SoundboardService. At creation it
 * asks the section's playlist manager to load the saved playlist; a not-loaded reply makes it
 * build one from the section's resources and ask the manager to expand and save it, and a loaded
 * or expanded reply fills the list. A tap checks the track off the main thread and passes the
 * result to the section's ResultListener. onLoadItem stores the item that createPlayIntent later
 * reads, so it must run before resetPlayer or dialog 2's play button. Dialog 2's buttons act only
 * once doPrepareHandler has bound the service.
 */
package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An audio player section: lists the tracks of its playlist and plays the one tapped through
 * SoundboardService, with dialog 3 while the track loads and dialog 2 showing what plays. The
 * other sections extend it and give their own playlist manager, resources and callbacks.
 */
@SuppressWarnings("deprecation")
public class Audioplayer_1599888380_18d2513f9a extends AppCompatActivity {
	/**
	 * The action createPlayIntent sends to SoundboardService; per AudioService, PLAY loads the
	 * named track, or resumes it when it is already loaded.
	 */
	private static final String ACTION_PLAY = "com.sampledev.djsiulyangkaliancariofflinefullbass.soundboard.action.PLAY";

	/**
	 * Shown as a toast when loadItem fails; this class only reads it.
	 */
	String errorMessage;
	/**
	 * data_source_name and data_source_description fill dialog 2's labels in onPrepareDialog.
	 */
	String data_source_name;
	String data_source_path;
	String data_source_description;
	/**
	 * These four are joined by onPrepareDialog into dialog 2's track info, skipping empty ones.
	 */
	String track_info_title;
	String track_info_artist;
	String track_info_album;
	String track_info_genre;
	String track_info_lyrics;
	/**
	 * When true, createPlayIntent queues every track after the loaded one.
	 */
	boolean playing_all_tracks;
	int play_counter;

	/**
	 * item and loadedItem are set by onLoadItem and read by createPlayIntent; both stay null until
	 * then.
	 */
	private AudioItem item;
	private LoadedItem loadedItem;
	private ListView trackList;
	private SoundboardService service;
	/**
	 * True only after bindService accepted the binding, so onDestroy never unbinds a connection it
	 * does not hold.
	 */
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast expects a LocalBinder; service stays null until this runs, so dialog 2's
			// buttons do nothing before binding completes.
			service = ((LocalBinder<SoundboardService>) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the connection to the service is lost; the buttons do nothing until the
			// system reconnects.
			service = null;
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// No saved playlist: expand the section's own; loaded or expanded: list its tracks.
			if ((getManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
				expandPlaylist();
			} else {
				showTracks();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		trackList = (ListView) findViewById(R.id.track_list);
		trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadItem((AudioItem) parent.getItemAtPosition(position));
			}
		});
		// Only these three broadcasts of the section's manager reach playlistReceiver;
		// CATEGORY_DEFAULT is listed because a broadcast carrying categories matches only a filter
		// that lists all of them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_LOADED");
		filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction(getManagerPrefix() + "broadcast.PLAYLIST_EXPANDED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		// The receiver is registered first so the reply to this load is not missed; index 5 is the
		// playlist's save file.
		startService(createLoadIntent(getString(getPlaylistResources()[5])));
	}

	@Override
	protected void onDestroy() {
		// unbindService throws when nothing is bound, hence the bound check.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		if (bound) {
			unbindService(connection);
			bound = false;
		}
		super.onDestroy();
	}

	/**
	 * The section's resources: the strings of its playlist (id, title, description, author,
	 * category and the file it is saved in), then its arrays of files, titles, descriptions and
	 * track types.
	 */
	int[] getPlaylistResources() {
		// Subclasses must keep this order, since onCreate and expandPlaylist read fixed indexes.
		return new int[] { R.string.audioplayer_1599888380_18d2513f9a_playlist_id,
				R.string.audioplayer_1599888380_18d2513f9a_playlist_title,
				R.string.audioplayer_1599888380_18d2513f9a_playlist_description,
				R.string.audioplayer_1599888380_18d2513f9a_playlist_author,
				R.string.audioplayer_1599888380_18d2513f9a_playlist_category,
				R.string.audioplayer_1599888380_18d2513f9a_playlist_file,
				R.array.audioplayer_1599888380_18d2513f9a_files,
				R.array.audioplayer_1599888380_18d2513f9a_titles,
				R.array.audioplayer_1599888380_18d2513f9a_descriptions,
				R.array.audioplayer_1599888380_18d2513f9a_track_types };
	}

	Intent createLoadIntent(String filename) {
		return Audioplayer_1599888380_18d2513f9a_PlaylistManager.createLoadIntent(this, filename);
	}

	String getManagerPrefix() {
		return Audioplayer_1599888380_18d2513f9a_PlaylistManager.getPrefix();
	}

	/** The prefix of the extras the section's manager reads. */
	String getExtraPrefix() {
		return "com.exampledev.djsiulyangkaliancariofflinefullbass.PlaylistManager.extra.";
	}

	Playlist getPlaylist() {
		return Audioplayer_1599888380_18d2513f9a_PlaylistManager.getPlaylist();
	}

	void setPlaylist(Playlist playlist) {
		Audioplayer_1599888380_18d2513f9a_PlaylistManager.setPlaylist(playlist);
	}

	/**
	 * These four factories are what sections override, so loadItem and onLoadItem use the
	 * section's own callbacks.
	 */
	ResultListener createResultListener(AudioItem item) {
		return new AudioItemCallback(this, item);
	}

	TrackInfoListener createTrackInfoListener(AudioItem item) {
		return new TrackInfoCallback(this, item);
	}

	Runnable createTrackInfoUpdateTask(AudioItem item) {
		return new TrackInfoUpdateTask(this, item);
	}

	Runnable createTrackInfoErrorTask() {
		return new TrackInfoErrorTask(this);
	}

	private void expandPlaylist() {
		int[] res = getPlaylistResources();
		// The playlist carries only the descriptive strings; its tracks come from the four arrays
		// whose resource IDs go to the manager below.
		Playlist playlist = new Playlist();
		playlist.id = getString(res[0]);
		playlist.title = getString(res[1]);
		playlist.description = getString(res[2]);
		playlist.author = getString(res[3]);
		playlist.category = getString(res[4]);
		setPlaylist(playlist);
		// The load intent already names the manager and the file, which EXPAND saves to.
		Intent intent = createLoadIntent(getString(res[5]));
		intent.setAction(getManagerPrefix() + "action.EXPAND");
		intent.putExtra(getExtraPrefix() + "FILES_RES_ID", res[6]);
		intent.putExtra(getExtraPrefix() + "TITLES_RES_ID", res[7]);
		intent.putExtra(getExtraPrefix() + "DESCRIPTIONS_RES_ID", res[8]);
		intent.putExtra(getExtraPrefix() + "TRACK_TYPES_RES_ID", res[9]);
		intent.putExtra(getExtraPrefix() + "SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	private void showTracks() {
		// getPlaylist() must be non-null here; super.getView fills text1 with the item's toString,
		// which the override replaces with its name, with the description in text2.
		trackList.setAdapter(new ArrayAdapter<AudioItem>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, getPlaylist().tracks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
				((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).description);
				return view;
			}
		});
	}

	/**
	 * Shows dialog 3 and makes the item ready to play off the main thread; the section's
	 * ResultListener gets the result on the main thread.
	 */
	void loadItem(final AudioItem item) {
		showDialog(3);
		final ResultListener listener = createResultListener(item);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread because it touches the file system and assets;
					// listener was made on the calling thread before start.
					final LoadedItem loaded = load(item);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onItemLoaded(loaded);
						}
					});
				} catch (final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The listener gets the exception's message with -1; dialog 3 is
							// removed rather than dismissed, so the next showDialog(3) builds it
							// afresh.
							listener.onMessage(e.getMessage(), -1);
							removeDialog(3);
							Toast.makeText(Audioplayer_1599888380_18d2513f9a.this, errorMessage, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/** Checks that the track is there, the way SoundboardService tells a URL, a file and an asset apart. */
	private LoadedItem load(AudioItem item) throws IOException {
		// A URL is not checked at all and is marked as a stream; for example "/sdcard/a.mp3" must
		// exist as a regular file, while "a.mp3" must open as an asset.
		if (item.path.contains("://")) {
			return new LoadedItem(item.path, item.name, true);
		}
		if (item.path.startsWith("/")) {
			if (!new File(item.path).isFile()) {
				throw new FileNotFoundException(item.path);
			}
		} else {
			// openFd throws when the asset cannot be opened; the descriptor is closed at once
			// since only the check matters.
			getAssets().openFd(item.path).close();
		}
		return new LoadedItem(item.path, item.name, false);
	}

	/**
	 * Reads the loaded track's tags off the main thread and hands them to the section's
	 * TrackInfoListener; a stream goes to the update task, unreadable tags to the error task.
	 */
	void onLoadItem(AudioItem item, final LoadedItem loadedItem) {
		this.item = item;
		this.loadedItem = loadedItem;
		// A stream's tags are not read; the update task is posted to the UI thread and the method
		// returns.
		if (loadedItem.stream) {
			runOnUiThread(createTrackInfoUpdateTask(item));
			return;
		}
		final TrackInfoListener listener = createTrackInfoListener(item);
		final Runnable errorTask = createTrackInfoErrorTask();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					// Only a file path or an asset name reaches here, since streams returned
					// above.
					if (loadedItem.path.startsWith("/")) {
						retriever.setDataSource(loadedItem.path);
					} else {
						AssetFileDescriptor descriptor = getAssets().openFd(loadedItem.path);
						retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
								descriptor.getLength());
						descriptor.close();
					}
					final TrackInfo trackInfo = new TrackInfo(
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onTrackInfo(trackInfo);
						}
					});
				} catch (IOException | RuntimeException e) {
					// RuntimeException is caught too, as setDataSource throws
					// IllegalArgumentException for a source it cannot use.
					runOnUiThread(errorTask);
				} finally {
					try {
						// release is declared to throw IOException on newer platform versions; it
						// is dropped since the result has already been posted.
						retriever.release();
					} catch (IOException ignored) {
					}
				}
			}
		}).start();
	}

	void addPlayCounter() {
		play_counter++;
	}

	/** Binds to SoundboardService so that dialog 2's buttons act on its player. */
	void doPrepareHandler() {
		if (!bound) {
			// BIND_AUTO_CREATE starts the service if needed; bound records whether the binding was
			// accepted, while service is set only later in onServiceConnected.
			bound = bindService(new Intent(this, SoundboardService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}

	/** Plays the loaded item in place of what SoundboardService was playing. */
	void resetPlayer() {
		startService(createPlayIntent());
	}

	private Intent createPlayIntent() {
		// Needs onLoadItem to have set item and loadedItem first.
		Intent intent = new Intent(ACTION_PLAY, null, this, SoundboardService.class);
		intent.putExtra(AudioService.EXTRA_PATH, loadedItem.path);
		intent.putExtra(AudioService.EXTRA_TITLE, loadedItem.title);
		if (playing_all_tracks) {
			// The tracks after the loaded one play after it.
			ArrayList<String> paths = new ArrayList<String>();
			ArrayList<String> titles = new ArrayList<String>();
			List<AudioItem> tracks = getPlaylist().tracks;
			// With tracks A, B, C, D and item B, indexOf gives 1 and subList(2, 4) queues C then
			// D; if item is not in the list, indexOf gives -1 and every track is queued.
			for (AudioItem next : tracks.subList(tracks.indexOf(item) + 1, tracks.size())) {
				paths.add(next.path);
				titles.add(next.name);
			}
			intent.putStringArrayListExtra(AudioService.EXTRA_NEXT_PATHS, paths);
			intent.putStringArrayListExtra(AudioService.EXTRA_NEXT_TITLES, titles);
		}
		return intent;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 3 is the indeterminate spinner loadItem shows while a track is checked.
		if (id == 3) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setMessage(getString(R.string.loading));
			return dialog;
		}
		if (id == 2) {
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.audioplayer_now_playing);
			dialog.findViewById(R.id.pause_play).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Null until onServiceConnected, so taps before the binding completes do
					// nothing.
					if (service == null) {
						return;
					}
					if (service.state == AudioService.PlayerState.Playing) {
						service.pause(true);
					} else if (service.state == AudioService.PlayerState.Paused) {
						// No path: the service resumes the track it holds.
						service.play(new Intent());
					} else {
						// Stopped: the loaded item's path is loaded afresh; while Preparing the
						// same path changes nothing, since play neither reloads nor resumes a
						// track still preparing.
						service.play(createPlayIntent());
					}
				}
			});
			dialog.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (service != null) {
						service.stop();
					}
				}
			});
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs on every showDialog(2), unlike onCreateDialog, so the labels follow the latest
		// track.
		if (id == 2) {
			StringBuilder trackInfo = new StringBuilder();
			// Empty or null values are skipped and the rest joined by newlines: title "A", artist
			// null, album "B" gives A, a newline, then B.
			for (String value : new String[] { track_info_title, track_info_artist, track_info_album, track_info_genre }) {
				if (!TextUtils.isEmpty(value)) {
					trackInfo.append(trackInfo.length() > 0 ? "\n" : "").append(value);
				}
			}
			((TextView) dialog.findViewById(R.id.data_source_name)).setText(data_source_name);
			((TextView) dialog.findViewById(R.id.track_info)).setText(trackInfo);
			((TextView) dialog.findViewById(R.id.data_source_description)).setText(data_source_description);
		}
	}
}
