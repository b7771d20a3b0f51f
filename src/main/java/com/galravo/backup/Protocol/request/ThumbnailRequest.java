/*
 * Downloads one item's thumbnail as JPEG for a given snapshot and item id and decodes the response
 * bytes into a Bitmap with BitmapFactory. getThumbnail returns that bitmap, or null before a
 * response.
 */
package com.galravo.backup.Protocol.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.config.HttpRequest;

import java.io.InputStream;
import java.util.logging.Level;

public class ThumbnailRequest extends AsyncRequest {
	
	private String snapshotId = null;
	private String itemId = null;
	private Bitmap thumbnail = null;
	private String thumbHeight = null;
	private String thumbWidth = null;
	
	public ThumbnailRequest(RequestListener listener, String snapshotId, String itemId, int thumbnailWidth, int thumbnailHeight) {
		super("mobile/thumbnail.aspx", listener);
		this.snapshotId = snapshotId;
		this.itemId = itemId;
		// Sizes are stored as absolute-value strings, so -96 is sent as "96".
		this.thumbHeight = Integer.toString(Math.abs(thumbnailWidth)); 
		this.thumbWidth = Integer.toString(Math.abs(thumbnailHeight));
	}
	
	@Override
	public void onPrepare(HttpRequest request) {
		request.setMaxRetries(0);
		request.addParam("snapshotid", this.snapshotId);
		request.addParam("itemid", this.itemId);
		request.addParam("thumb_width", thumbWidth);
		request.addParam("thumb_height", thumbHeight);
		request.addParam("thumb_mimetype", "image/jpeg");
	}
	
	@Override
	public void onResponse(HttpRequest request) throws Exception {
		try {
			// decodeByteArray returns null instead of throwing for data it cannot decode, so the
			// thumbnail can be null after a successful response. Exceptions are logged and
			// rethrown to the caller.
			this.thumbnail = BitmapFactory.decodeByteArray(request.getResponseBody(), 0, request.getResponseBody().length);
		} catch (Exception e) {
			AppLog.logMessage(Level.WARNING,"Unable to decode thumbnail stream");
			throw e;
		}
	}

	@Override
	public boolean getStatus() {
		return false;
	}

	@Override
	public void onStream(HttpRequest request, InputStream is) throws Exception {
		// Do nothing, not streaming data
	}

	public Bitmap getThumbnail() { return this.thumbnail; }
}
