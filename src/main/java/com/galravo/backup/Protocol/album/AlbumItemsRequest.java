/*
 * Fetches one page of an album's items, sending fixed 72x72 PNG thumbnail parameters, and parses
 * the reply into a SnapShotList that both result getters return.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.SnapShot.SnapShotList;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

public class AlbumItemsRequest extends ProtocolRequest<AlbumItemsRequest> {

	private String albumId = null;
	private SnapShotList result = null;
	private int page = 1;

	private int pageSize = 10000;
	private boolean owned = false;

	public AlbumItemsRequest(boolean owned, String albumId, Callback<AlbumItemsRequest> l) {
		super("mobile/albumitems.aspx", l);
		this.albumId = albumId;
		this.owned = owned;
	}
		
	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("albumid", this.albumId);
		request.addParam("thumb_width", "72");
		request.addParam("thumb_height", "72");
		request.addParam("thumb", "0");
		request.addParam("thumb_mimetype", "image/png");
		request.addParam("page", Integer.toString(this.page));
		request.addParam("page_size", Integer.toString(this.pageSize));
        // The owned flag is sent inverted: true sends "0" and false sends "1", the same mapping
        // GetAlbumsRequest uses.
        request.addParam("owned", owned ? "0" : "1");
	}

	/**
	 * Returns this for chaining; the new page only takes effect at the next onPrepare, so set it
	 * before starting.
	 */
	public AlbumItemsRequest setPage(int page) {
		this.page = page;
		return this;
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		this.result = new SnapShotList(readResponse());
	}

	@Override
	protected SnapShotResponse getResult() { return this.result; }	
	
	public SnapShotList getResult2() {return this.result;}
	
	/**
	 * forceRefresh is ignored; this always restarts the request through start2.
	 */
	public void refresh(boolean forceRefresh) {
		start2();
	}
}
