/*
 * Deletes one or more albums and optionally their contained items. The ids are comma-joined
 * through AddItemsToAlbumRequest.joinIds and sent with a 1/0 flag. The UTF-8 reply is parsed into
 * a result that records any failed_items section.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.SnapShot.SnapShotItems;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteAlbumRequest extends ProtocolRequest<DeleteAlbumRequest> {

	private String albumIds;
	private boolean deleteItems;
	
	private DeleteAlbumResult result = null;
	
	public DeleteAlbumRequest(Vector<String> albumIds, boolean deleteItems, Callback<DeleteAlbumRequest> l) {
		super("mobile/deletealbum.aspx", l);
		// A null vector becomes an empty albumids value; the parameter is still sent.
		this.albumIds = AddItemsToAlbumRequest.joinIds(albumIds);
		this.deleteItems = deleteItems;
	}

	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("albumids", albumIds);
		request.addParam("deleteitems", deleteItems ? "1" : "0");
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		result = new DeleteAlbumResult(new String(request.getResponseBody(), "UTF-8"));
	}	
	
	@Override
	protected SnapShotResponse getResult() {
		return this.result;
	}
	
	private class DeleteAlbumResult extends SnapShotResponse {
		private SnapShotItems failedItems = null;

		public DeleteAlbumResult(String content) { parseResponse(content); }

		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();		
			if (type == XmlPullParser.START_TAG && "failed_items".equals(xrp.getName())) {
				this.failedItems = new SnapShotItems(xrp, "failed_items");
			}
		}
		
	}
}
