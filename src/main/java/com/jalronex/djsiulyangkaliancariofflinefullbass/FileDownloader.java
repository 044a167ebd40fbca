package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Downloads the item from the provided uri and saves it to either the provided
 * absolute output file or, if the file path is a directory, to a file in that
 * directory named after the item.
 *
 * If the download is cancelled, no BROADCAST_DOWNLOADED message is sent. A cancel
 * is honoured only if its timestamp is the same as or later than the timestamp of
 * the current download; pass 0L (default) timestamp in the CANCEL command to skip
 * this check.
 *
 * Once the download is complete, a BROADCAST_DOWNLOADED message is sent (with the
 * extras sent in the original Intent). If the download fails, a BROADCAST_ERROR
 * message is sent (using the extras).
 */
public class FileDownloader extends IntentService {

	/** There was an error downloading the item. */
	public static final String BROADCAST_ERROR = "com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.ERROR";
	/** Download was cancelled. */
	public static final String BROADCAST_CANCELLED = "com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.CANCELLED";
	/** Download in progress. */
	public static final String BROADCAST_PROGRESS = "com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.PROGRESS";
	/** Download is about to start. */
	public static final String BROADCAST_DOWNLOADING = "com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.DOWNLOADING";
	/** Download completed. */
	public static final String BROADCAST_DOWNLOADED = "com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.broadcast.DOWNLOADED";

	/** ERROR extra for error description as String. */
	public static final String EXTRA_ERROR_MESSAGE = "com.example.djsiulyangkaliancariofflinefullbass.extra.ERROR_MESSAGE";
	/** PROGRESS/CANCEL extra for URI of item as String. */
	public static final String EXTRA_FROM_URI = "com.example.djsiulyangkaliancariofflinefullbass.extra.FROM_URI";
	/** PROGRESS/CANCEL extra for timestamp of download call as long. */
	public static final String EXTRA_TIMESTAMP = "com.example.djsiulyangkaliancariofflinefullbass.extra.TIMESTAMP";
	/** DOWNLOAD/DOWNLOADING/DOWNLOADED extra of output filepath as String. */
	public static final String EXTRA_TO_PATH = "com.example.djsiulyangkaliancariofflinefullbass.extra.TO_PATH";
	/** DOWNLOAD extra for Accepts header string as String. */
	public static final String EXTRA_ACCEPT_HEADER = "com.example.djsiulyangkaliancariofflinefullbass.extra.ACCEPT_HEADER";
	/** DOWNLOAD extra for unacceptable mime types. */
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.example.djsiulyangkaliancariofflinefullbass.extra.UNACCEPTABLE_MIME_TYPES";
	/** DOWNLOAD extra for overwrite flag as boolean. */
	public static final String EXTRA_OVERWRITE = "com.example.djsiulyangkaliancariofflinefullbass.extra.OVERWRITE";
	/** PROGRESS extras for progress bytes as long. */
	public static final String EXTRA_PROGRESS_BYTES = "com.example.djsiulyangkaliancariofflinefullbass.extra.PROGRESS_BYTES";
	/** PROGRESS extras for total bytes as long. */
	public static final String EXTRA_TOTAL_BYTES = "com.example.djsiulyangkaliancariofflinefullbass.extra.TOTAL_BYTES";

	/** cancel a download. */
	private static final String ACTION_CANCEL = "com.example.djsiulyangkaliancariofflinefullbass.FileDownloader.action.CANCEL";

	LocalBroadcastManager broadcastManager;
	/**
	 * These fields describe the download in progress; onStartCommand reads them on the main thread
	 * while onHandleIntent runs on the worker thread, hence volatile.
	 */
	private volatile long timestamp;
	private volatile String fromUri;
	private volatile boolean cancelled;
	volatile ProgressReporter progressReporter;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Marks the work cancelled so a running download stops at its next progress check.
		cancelled = true;
		if(progressReporter != null) {
			progressReporter.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

		if(fromUri == null || toPath == null) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
		} else {
			File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
			// A cancel wins over a finished file; a null file means an error was already broadcast
			// or the target already existed without overwrite.
			if(cancelled) {
				broadcastCancelled(fromUri, intent);
			} else if(file != null) {
				broadcastDownloaded(fromUri, file.getAbsolutePath(), intent);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			// Cancels are handled here, before queueing, so they take effect while a download is
			// running instead of waiting behind it.
			if(action != null && action.equals(ACTION_CANCEL)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
				// A zero on either side skips the check; otherwise a cancel issued before the
				// current download began is ignored.
				boolean timestampOk = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;

				// A null URI cancels whatever is running; an empty URI never matches.
				if(fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampOk)) {
					cancelled = true;
					if(progressReporter != null) {
						progressReporter.cancelled = true;
					}
					stopSelf();
				}
			}
		}
		// Cancel intents still reach the queue, where onHandleIntent ignores them.
		return super.onStartCommand(intent, flags, startId);
	}

	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent) {
		File toFile = null;
		if(fromUri != null && toPath != null) {
			toFile = new File(toPath);
			if(toFile.isDirectory()) {
				// A directory target gets a file named after the URI.
				String name = URLUtil.guessFileName(fromUri, null, null);
				if(name == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
				toFile = new File(toFile, name);
			}
			// Without overwrite an existing file is returned as is and no download or broadcast
			// takes place.
			if(overwrite || !toFile.exists()) {
				WifiManager.WifiLock lock = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
				try {
					if (lock != null) {
						// Not reference counted, so the single release in finally is enough
						// however acquire went.
						lock.setReferenceCounted(false);
						try {
							lock.acquire();
						} catch (UnsupportedOperationException uoe) {
							uoe.printStackTrace();
						}
					}
					String toPathString = toFile.getAbsolutePath();
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction(BROADCAST_DOWNLOADING);
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    if(intent != null) {
                        downloadingIntent.putExtras(intent.getExtras());
                    }
                    downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
                    downloadingIntent.putExtra(EXTRA_TO_PATH, toPathString);
					broadcastManager.sendBroadcast(downloadingIntent);
					// The reporter is kept in a field so a cancel or onDestroy can flag it during
					// the download.
					progressReporter = new ProgressReporter(fromUri, new Intent(intent));
					DownloadHelper.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressReporter);
				} catch(IOException e) {
					e.printStackTrace();
					broadcastError(fromUri, e.getMessage(), intent);
					return null;
				} finally {
					if (lock != null && lock.isHeld())
						lock.release();
				}
			}
		}
		return toFile;
	}

	private void broadcastError(String fromUri, String errorMessage, Intent intent) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if(intent != null) {
			errorIntent.putExtras(intent.getExtras());
		}
		errorIntent.putExtra(EXTRA_FROM_URI, fromUri);
		errorIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		broadcastManager.sendBroadcast(errorIntent);
	}

	private void broadcastCancelled(String fromUri, Intent intent) {
		Intent cancelledIntent = new Intent();
		cancelledIntent.setAction(BROADCAST_CANCELLED);
		cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if(intent != null) {
			cancelledIntent.putExtras(intent.getExtras());
		}
		cancelledIntent.putExtra(EXTRA_FROM_URI, fromUri);
		broadcastManager.sendBroadcast(cancelledIntent);
	}

	private void broadcastDownloaded(String fromUri, String toPath, Intent intent) {
		Intent downloadedIntent = new Intent();
		downloadedIntent.setAction(BROADCAST_DOWNLOADED);
		downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if(intent != null) {
			downloadedIntent.putExtras(intent.getExtras());
		}
		downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
		downloadedIntent.putExtra(EXTRA_TO_PATH, toPath);
		broadcastManager.sendBroadcast(downloadedIntent);
	}

	final class ProgressReporter implements DownloadHelper.ProgressListener {
		private String fromUri;
		private long totalBytes;
		private Intent intent;
		volatile boolean cancelled;

		ProgressReporter(String fromUri, Intent intent) {
			this.fromUri = fromUri;
			this.intent = intent;
		}

		@Override
		public final int getChunkSize() {
			// Progress is reported every 5% of the total, but never more often than every 2 MiB;
			// for 100 MB that is every 5 MB, for 10 MB every 2 MiB.
			return Math.max((int)(totalBytes * .05d), 2097152);
		}

		@Override
		public final void setTotalBytes(long totalBytes) {
			this.totalBytes = totalBytes;
		}

		@Override
		public final boolean onProgress(long progressBytes) {
			if(!cancelled) {
				Intent progressIntent = new Intent();
				progressIntent.setAction(BROADCAST_PROGRESS);
				progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
				if(intent != null) {
					progressIntent.putExtras(intent.getExtras());
				}
				progressIntent.putExtra(EXTRA_FROM_URI, fromUri);
				progressIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
				progressIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
				broadcastManager.sendBroadcast(progressIntent);
			}
			// Returning true asks the download to stop.
			return cancelled;
		}
	}
}
