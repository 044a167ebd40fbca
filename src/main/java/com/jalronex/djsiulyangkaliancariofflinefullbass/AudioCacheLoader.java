package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the app's file named FILENAME, as AudioCacheSaver writes it, into a new AudioCacheMap and
 * registers that map under the name (AudioCacheService.registerCache). Answers LOADED,
 * FILE_NOT_FOUND or ERROR, each with the extras it was started with (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	static AudioCacheMap read(Context context, String filename) throws IOException {
		// With no delete listener, evictions during the read go unreported. A file with more lines
		// than getDefaultCacheSize keeps only its last lines, the most recently used, and the
		// files of the earlier ones are deleted.
		AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
		BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				// The limit of 6 keeps any tab inside the URI in the last field. A line with fewer
				// fields throws ArrayIndexOutOfBoundsException, caught below as a
				// RuntimeException.
				String[] fields = line.split("\t", 6);
				String fromUri = fields[5];
				map.setFileName(fromUri, fields[4]);
				map.setDownloaded(fromUri, Boolean.parseBoolean(fields[1]));
				map.setSize(fromUri, Integer.parseInt(fields[2]));
				// An unknown status name makes valueOf throw IllegalArgumentException.
				map.setProgress(fromUri, Integer.parseInt(fields[3]), CacheItem.Status.valueOf(fields[0]));
			}
		} finally {
			in.close();
		}
		return map;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.example.djsiulyangkaliancariofflinefullbass.extra.FILENAME");
		String result = "LOADED";
		try {
			// A map is registered only when every line read; on any failure nothing is registered
			// under the name.
			AudioCacheService.registerCache(filename, read(this, filename));
		} catch (FileNotFoundException e) {
			result = "FILE_NOT_FOUND";
		} catch (IOException | RuntimeException e) {
			// a damaged line fails the whole load
			e.printStackTrace();
			result = "ERROR";
		}
		// The reply carries the request's extras, so receivers can tell which file it answers.
		AudioCacheSaver.reply(this, "com.example.djsiulyangkaliancariofflinefullbass.AudioCacheLoader.broadcast." + result, intent);
	}
}
