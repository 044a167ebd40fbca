package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that belongs to another cache: marks KEY downloaded at PATH in the map that
 * AudioCacheService has registered under AUDIO_CACHE_FILENAME, else in the map read from that file
 * (a new one when it does not exist yet), and saves the map to that file. Answers SAVED or
 * ERROR with the extras it was started with (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT).
 */
public class AudioCacheUpdater extends IntentService {

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(R.id.audio_download_notification, AudioCacheSaver.foregroundNotification(this));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.AUDIO_CACHE_FILENAME");
		String key = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.KEY");
		String path = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.PATH");
		String result = "SAVED";
		try {
			AudioCacheMap map = AudioCacheService.getCache(filename);
			// The registered map is preferred, so the file is written from the live map rather
			// than from an older copy on disk.
			if (map == null) {
				try {
					map = AudioCacheLoader.read(this, filename);
				} catch (FileNotFoundException e) {
					// A missing file starts an empty map; the first such download creates the
					// file.
					map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
				}
			}
			// The map keeps the file name only; every cache shares getDirectory.
			map.setFileName(key, new File(path).getName());
			map.setDownloaded(key, true);
			// On a registered map this fires its statusListener, so its observers see DOWNLOADED.
			map.setStatus(key, CacheItem.Status.DOWNLOADED);
			AudioCacheSaver.write(this, filename, map);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			result = "ERROR";
		}
		AudioCacheSaver.reply(this, "com.example.djsiulyangkaliancariofflinefullbass.AudioCacheUpdater.broadcast." + result, intent);
	}
}
