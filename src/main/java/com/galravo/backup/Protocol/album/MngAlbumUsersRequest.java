/*
 * Changes an album's user list. The constructor joins the ids to add and the ids to delete into
 * two comma lists, and onPrepare sends both with the album id. onResponse parses the UTF-8 reply,
 * reading any failed_items section as a user list, and getUsers returns the ids from that section.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MngAlbumUsersRequest extends ProtocolRequest<MngAlbumUsersRequest> {
	
	
	private String addIds = null;
	private String deleteIds = null;
	private String albumId = null;
	
	private AlbumUsersResult result = null;
	
	public MngAlbumUsersRequest(String albumId, Vector<String> addIds, Vector<String> deleteIds , Callback<MngAlbumUsersRequest> l) {
		super("mobile/mngalbumusers.aspx", l);
		this.albumId = albumId;
		// A null vector yields an empty string, so the add or delete parameter is still sent, just
		// empty.
		this.addIds = AddItemsToAlbumRequest.joinIds(addIds);
		this.deleteIds = AddItemsToAlbumRequest.joinIds(deleteIds);
	}

	
	
	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("albumid", albumId);
		request.addParam("add", addIds);
		request.addParam("delete", deleteIds);
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		result = new AlbumUsersResult(new String(request.getResponseBody(), "UTF-8"));
	}
	
	@Override
	protected SnapShotResponse getResult() { return this.result; }
	
	/**
	 * Returns null before any response. After a response, it returns an empty vector when the
	 * reply had no failed_items section.
	 */
	public Vector<String> getUsers() {
		if(this.result == null) return null;
		return this.result.getFailedIds();
	}
	
	private class AlbumUsersResult extends SnapShotResponse {
		
		private Album.UserList failedIds = null;

		public AlbumUsersResult(String content) { parseResponse(content); }

		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();		
			// Returns early for anything except a failed_items start tag; a second such tag would
			// replace the first.
			if (type != XmlPullParser.START_TAG || !"failed_items".equals(xrp.getName())) return;
			this.failedIds = new Album.UserList(xrp, "failed_items");
		}
		
		public Vector<String> getFailedIds() {return this.failedIds == null ? new Vector<String>() : this.failedIds.getUsers();}
	}
}
