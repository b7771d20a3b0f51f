/*
 * Creates an album by name and returns it. onPrepare sends the name, and onResponse decodes the
 * UTF-8 body and parses it with an inner SnapShotResponse subclass. getAlbum then reads the parsed
 * album.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.SnapShotItems;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateAlbumRequest extends ProtocolRequest<CreateAlbumRequest> {

	private final String albumName;
	
	private CreateAlbumResult result = null;
	
	public CreateAlbumRequest(String albumName, Callback<CreateAlbumRequest> l) {
		super("mobile/createalbum.aspx", l);
		this.albumName = albumName;
	}

	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("albumname", albumName);
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		result = new CreateAlbumResult(new String(request.getResponseBody(), "UTF-8"));
	}
		
	@Override
	protected SnapShotResponse getResult() { return this.result; }
	
	/**
	 * Returns null before onResponse runs, and also when the reply held no album tag.
	 */
	public Album getAlbum() {
		if(this.result == null) return null;
		return this.result.getAlbum();
	}
	
	private class CreateAlbumResult extends SnapShotResponse {
		
		Album album = null;
		
		private SnapShotItems failedItems = null;

		public CreateAlbumResult(String content) { parseResponse(content); }

		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();		
			if (type != XmlPullParser.START_TAG) return;
			final String tag = xrp.getName();
			if ("album".equals(tag)) {
				album = new Album(xrp);
			} else if ("failed_items".equals(tag)) {
				this.failedItems = new SnapShotItems(xrp, "failed_items");
			}
		}
		
		public Album getAlbum() { return this.album; }
	}
}
