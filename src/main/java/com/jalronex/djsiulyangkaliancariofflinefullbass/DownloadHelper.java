package com.jalronex.djsiulyangkaliancariofflinefullbass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL to a file over HTTP(S), reporting its progress to a listener that may stop it.
 */
public class DownloadHelper {

	/**
	 * Told the total size, then the bytes read so far after every chunk and at the end.
	 */
	public interface ProgressListener {
		int getChunkSize();

		void setTotalBytes(long totalBytes);

		/** Returns true to stop the download. */
		boolean onProgress(long progressBytes);
	}

	/**
	 * A refused MIME type or a failed request throws IOException, and a failed or stopped download
	 * leaves no file behind.
	 */
	public static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(fromUri).openConnection();
		try {
			if(acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			int code = connection.getResponseCode();
			// Statuses of 400 and above throw before any file is opened, so no partial file
			// exists.
			if(code >= 400) {
				throw new IOException("HTTP " + code + " for " + fromUri);
			}
			String contentType = connection.getContentType();
			// Parameters are dropped, so "audio/mpeg; charset=x" is matched as "audio/mpeg".
			String mimeType = contentType == null ? null : contentType.split(";")[0].trim();
			if(mimeType != null && unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
				throw new IOException("Unacceptable MIME type " + mimeType + " for " + fromUri);
			}
			// The length is -1 when the server does not send one.
			listener.setTotalBytes(connection.getContentLengthLong());
			int chunkSize = listener.getChunkSize();
			boolean stopped = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(toFile);
			try {
				byte[] buffer = new byte[8192];
				long progressBytes = 0;
				long reportedBytes = 0;
				int read;
				while(!stopped && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					progressBytes += read;
					// Reports once at least chunkSize bytes have arrived since the last report.
					// With a chunk size of 65536 and 8192-byte reads, reports come at 65536,
					// 131072 and so on. A chunk size of zero or less reports after every read.
					if(progressBytes - reportedBytes >= chunkSize) {
						reportedBytes = progressBytes;
						stopped = listener.onProgress(progressBytes);
					}
				}
				// Reports the tail left after the last full chunk. For example, 100000 bytes with
				// a chunk size of 65536 gives reports at 65536 and 100000.
				if(!stopped && reportedBytes < progressBytes) {
					stopped = listener.onProgress(progressBytes);
				}
			} catch(IOException e) {
				// Marked as stopped so the finally block deletes the partial file before the
				// exception propagates.
				stopped = true;
				throw e;
			} finally {
				in.close();
				out.close();
				if(stopped) {
					toFile.delete();
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}
