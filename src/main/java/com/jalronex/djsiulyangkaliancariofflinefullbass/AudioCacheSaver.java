package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Writes the AudioCacheMap registered under FILENAME (AudioCacheService.getCache) to the app's file
 * of that name, one line per item, least recently used first: status, downloaded flag, size,
 * progress, file name and source URI, split by tabs. Answers SAVED, CANCELLED when no map is
 * registered under the name, or ERROR, each with the extras it was started with.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	/** The saver and the updater are started with startForegroundService, so they show this at once. */
	static Notification foregroundNotification(Context context) {
		return new NotificationCompat.Builder(context, "audio_cache")
			.setContentTitle(context.getString(R.string.audio_manager_notification_channel))
			.setCategory(NotificationCompat.CATEGORY_SERVICE)
			.setSmallIcon(android.R.drawable.stat_notify_sync)
			.setShowWhen(false)
			.build();
	}

	static void write(Context context, String filename, AudioCacheMap map) throws IOException {
		// MODE_PRIVATE replaces whatever the file held before.
		Writer out = new OutputStreamWriter(context.openFileOutput(filename, MODE_PRIVATE), "UTF-8");
		try {
			// Holding the map's lock keeps setters and reordering gets on other threads out while
			// iterating. An access-ordered map changed mid-iteration throws
			// ConcurrentModificationException.
			synchronized (map) {
				for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
					CacheItem item = entry.getValue();
					// The field order must match the indices in AudioCacheLoader.read. Only the
					// URI, which is last, may contain a tab, and no field may contain a newline.
					out.write(item.status + "\t" + item.downloaded + "\t" + item.size + "\t" + item.progress + "\t" + item.fileName + "\t" + entry.getKey() + "\n");
				}
			}
		} finally {
			out.close();
		}
	}

	static void reply(Context context, String action, Intent intent) {
		Intent reply = new Intent(action);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// Copies every extra of the request into the reply.
		reply.putExtras(intent);
		LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(R.id.audio_download_notification, foregroundNotification(this));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
		AudioCacheMap map = AudioCacheService.getCache(filename);
		String result = "SAVED";
		// With no map registered the file is left untouched.
		if (map == null) {
			result = "CANCELLED";
		} else {
			try {
				write(this, filename, map);
			} catch (IOException e) {
				e.printStackTrace();
				result = "ERROR";
			}
		}
		reply(this, "com.example.djsiulyangkaliancariofflinefullbass.AudioCacheSaver.broadcast." + result, intent);
	}
}
