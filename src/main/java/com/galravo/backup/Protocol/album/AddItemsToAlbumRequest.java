/*
 * Builds the request that adds items to an album and reads back the resulting album. The public
 * constructor turns its inputs into plain strings and hands them to the private constructor.
 * onPrepare sends the comma-joined local ids, the target album id or name, and either a source
 * album id or a snapshot id. onResponse decodes the UTF-8 body and parses it into an inner result,
 * and getAlbum reads the album from that result.
 */
package com.galravo.backup.Protocol.album;

import android.text.TextUtils;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.SnapShotItems;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddItemsToAlbumRequest extends ProtocolRequest<AddItemsToAlbumRequest> {

	/**
	 * Returns an empty string for a null vector; otherwise it joins with commas, so ["a","b","c"]
	 * gives "a,b,c". The separator depends on the builder's length, so ["", "b"] gives "b" with no
	 * leading comma. DeleteAlbumRequest and MngAlbumUsersRequest also use this method.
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
	
	private String localIds;
	private String sourceAlbumId;
	private String snapshotId;
	private String targetAlbumId;
	private String targetAlbumName;
	
	private AddItemsResult albumResult = null;
	
	public AddItemsToAlbumRequest(Vector<String> localIds, Album sourceAlbum, String snapshotId, String targetAlbumId, String targetAlbumName, Callback<AddItemsToAlbumRequest> l) {
		// A non-null source album supplies its id and causes snapshotId to be dropped. Only when
		// the source album is null does snapshotId pass through, so at most one of the two is ever
		// set.
		this(joinIds(localIds), sourceAlbum != null ? sourceAlbum.getId() : null, sourceAlbum == null ? snapshotId : null, targetAlbumId, targetAlbumName, l);
	}
	
	private AddItemsToAlbumRequest(String localIds, String sourceAlbumId, String snapshotId, String targetAlbumId, String targetAlbumName, Callback<AddItemsToAlbumRequest> l) {
		super("mobile/AddItemsToAlbum.aspx", l);
		this.localIds = localIds;
		this.sourceAlbumId = sourceAlbumId;
		this.snapshotId = snapshotId;
		// Null targets become empty strings, so addParam always gets a value, and an empty id lets
		// onPrepare fall back to the name.
		this.targetAlbumId = targetAlbumId == null ? "" : targetAlbumId;
		this.targetAlbumName = targetAlbumName != null ? targetAlbumName : "";		
	}

	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("localids", localIds);
		request.addParam("target_albumid", targetAlbumId);
		// The name is sent only when no target id is given, so a target id takes precedence over a
		// name.
		if(TextUtils.isEmpty(targetAlbumId) && !TextUtils.isEmpty(targetAlbumName)) {
			request.addParam("target_album_name", targetAlbumName);
		}
		if(!TextUtils.isEmpty(sourceAlbumId)) request.addParam("source_albumid", sourceAlbumId);
		if(!TextUtils.isEmpty(snapshotId)) request.addParam("snapshotid", snapshotId);
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		// The result stays null until this runs, and getAlbum checks for that.
		albumResult = new AddItemsResult(new String(request.getResponseBody(), "UTF-8"));
	}
	
	@Override
	protected SnapShotResponse getResult() { return this.albumResult; }
	
	public Album getAlbum() {
		if(this.albumResult == null) return null;
		return this.albumResult.getAlbum();
	}
	
	private class AddItemsResult extends SnapShotResponse {
		
		Album album = null;
		
		private SnapShotItems failedItems = null;

		public AddItemsResult(String content) { parseResponse(content); }

		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();		
			if (type != XmlPullParser.START_TAG) return;
			final String tag = xrp.getName();
			if ("album".equals(tag)) {
				album = new Album(xrp);
			} else if ("failed_items".equals(tag)) {
				failedItems = new SnapShotItems(xrp, "failed_items");
			}
		}
		
		public Album getAlbum() { return this.album; }
	}
	
}
