/*
 * Removes items from an album, optionally deleting the items themselves. The constructor joins the
 * item ids into one comma list. onPrepare sends the album id, the ids and a 1/0 delete flag, and
 * onResponse parses the UTF-8 reply for a failed_items section.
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

public class DeleteAlbumItemsRequest extends ProtocolRequest<DeleteAlbumItemsRequest> {
	
	/**
	 * Works like AddItemsToAlbumRequest.joinIds: a null vector gives an empty string, and
	 * ["x","y"] gives "x,y".
	 */
	protected static String joinIds(Vector<String> ids) {
		String result = "";
		if(ids == null) return result;
		StringBuilder sb = new StringBuilder();
		for(String s : ids) {
			if(sb.length() != 0) sb.append(",");
			sb.append(s);
		}
		return sb.toString();
	}
	
	private String albumId = null;
	private String itemIds = null;
	private boolean deleteItems = false;
	
	private DeleteAlbumItemsResult result = null;
	
	public DeleteAlbumItemsRequest(Callback<DeleteAlbumItemsRequest> l, String sourceAlbumId, Vector<String> itemIds, boolean deleteItems) {
		super("mobile/deletealbumitems.aspx", l);
		this.albumId = sourceAlbumId;
		// The ids are joined once, here, so later changes to the caller's vector do not affect
		// what is sent.
		this.itemIds = joinIds(itemIds);
		this.deleteItems = deleteItems;
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		this.result = new DeleteAlbumItemsResult(new String(request.getResponseBody(), "UTF-8"));
	}

	@Override
	protected SnapShotResponse getResult() { return this.result == null ? null : result; }	
	
	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("albumid", this.albumId);
		request.addParam("ids", this.itemIds);
		// true sends "1" and false sends "0".
		request.addParam("deleteitems", this.deleteItems ? "1" : "0");
	}
	
	private class DeleteAlbumItemsResult extends SnapShotResponse {
		
		private SnapShotItems failedItems = null;

		public DeleteAlbumItemsResult(String content) { parseResponse(content); }

		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();		
			if (type == XmlPullParser.START_TAG && "failed_items".equals(xrp.getName())) {
				failedItems = new SnapShotItems(xrp, "failed_items");
			}
		}
	}	
}
