package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the callback on the main thread whether it went.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	public interface FileDeleteCallback {
		void onDeleted(boolean fileDeleted);
	}

	private final FileDeleteCallback callback;

	public FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Only the first path is used. The result is false when the file is absent or could not be
		// deleted.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean fileDeleted) {
		// AsyncTask runs this on the main thread, so the callback may touch views.
		callback.onDeleted(fileDeleted);
	}
}
