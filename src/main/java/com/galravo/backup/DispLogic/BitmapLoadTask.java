/*
 * Loads the bitmap for a MediaPlayerActivity in the background from the activity's mediaUri. http
 * and https sources are first downloaded to a private temporary file, then decoded. Other sources
 * are decoded directly, with EXIF rotation applied for JPEG mime types. activity.paused is checked
 * at several points to abandon work. onPostExecute closes dialog 3 and then shows an error dialog,
 * finishes the activity or sets the image.
 */
package com.galravo.backup.DispLogic;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {
	final MediaPlayerActivity activity;

	BitmapLoadTask(MediaPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Uri... path) {
		int cacheSize;
		if (activity.paused)
			return null;
		// The source is read from activity.mediaUri; a missing scheme becomes an empty string so
		// the prefix test below cannot throw.
		String scheme = activity.mediaUri.getScheme() == null ? "" : activity.mediaUri.getScheme();
		// The prefix test after lowercasing covers both http and https.
		if (scheme.toLowerCase().startsWith("http")) {
			// Remote images are downloaded to a temporary file before decoding
			HttpURLConnection conection = null;
			try {
				conection = (HttpURLConnection) new URL(activity.mediaUri.toString()).openConnection();
				conection.setDoInput(true);
				conection.connect();
				if (activity.paused)
					return null;
				if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = new BufferedInputStream(conection.getInputStream());
					FileOutputStream fos = activity.openFileOutput("tmpImage.tmp", 0);
					// The buffer size is chosen between the protocol's minimum and maximum chunk
					// sizes.
					byte[] buffer = new byte[BackupUtils.chooseCacheSize(AppSettings.protocol.getMinChunkSize(), AppSettings.protocol.getMaxChunkSize())];
					int readCount;
					try {
						// Copying stops at end of stream or as soon as the activity pauses.
						while (((readCount = is.read(buffer, 0, buffer.length)) != -1) && !activity.paused)
							fos.write(buffer, 0, readCount);
						if (!activity.paused) {
							return activity.loadBitmap(Uri.parse("file://" + activity.getFileStreamPath("tmpImage.tmp").getAbsolutePath()));
						}
						return null;
					} finally {
						is.close();
						if (fos != null)
							fos.close();
						// Runs after loadBitmap has returned, so the decoded bitmap no longer
						// needs the temporary file.
						activity.deleteFile("tmpImage.tmp");
					}
				}
				// A non-200 response becomes an IOException, which the catch below logs before
				// returning null.
				throw new IOException("Server respond with responceCode " + conection.getResponseCode());
			} catch (Exception e) { 
				AppLog.logWithThrowable(Level.WARNING, "Unable to get bitmap", e);
				return null;
			} finally {
				if (conection!=null) 
					conection.disconnect();
			}
		}else{
			Bitmap result = activity.loadBitmap(activity.mediaUri);
			// The mime type is matched as a substring of the combined string, so image/jpeg and
			// image/jpg both qualify.
			if ("image/jpg;image/jpeg".contains(activity.mimeType)) {
				cacheSize = BackupUtils.readExifRotation(activity.mediaUri.toString().replace("file://", ""), 0);
				result = BackupUtils.rotateBitmap(result, cacheSize);
			}
			return result;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		activity.closeDialog(3);
		// A null result, from a failure or an early pause, shows dialog 150111.
		if (result == null) {
			activity.displayDialog(150111);
		} else if (activity.paused) {
			activity.finish();
		} else {
			activity.imageRef.get().setImageBitmap(result);
		}
	}
}
