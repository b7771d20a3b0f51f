/*
 * Lists the user's albums. onPrepare sends the owned flag, onResponse parses the UTF-8 reply, and
 * getAlbums sorts and returns the album vector. While parsing, the code tracks whether it is
 * inside the albums element, so only album tags nested there are collected.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetAlbumsRequest extends ProtocolRequest<GetAlbumsRequest> {

	private AlbumsResult result = null;
	private boolean owned = false;

	public GetAlbumsRequest(Callback<GetAlbumsRequest> l) {
		super("mobile/getalbums.aspx", l);
		// The one-argument constructor sends owned as "1", the same as passing false.
		this.owned = false;
	}

    public GetAlbumsRequest(boolean owned, Callback<GetAlbumsRequest> l) {
        super("mobile/getalbums.aspx", l);
        this.owned = owned;
    }
		
	@Override
	public void onPrepare(HttpRequest request) {
        // The flag is inverted: true sends "0" and false sends "1".
        request.addParam("owned", owned ? "0" : "1");
	}

	@Override
	public void onResponse(HttpRequest request) throws Exception {
		result = new AlbumsResult(new String(request.getResponseBody(), "UTF-8"));
	}
	
	@Override
	protected SnapShotResponse getResult() { return this.result; }
	
	public Vector<Album> getAlbums() { 
		if(this.result == null)
			return null;
		
		// Sorts in place by descending type value on each call, and returns the vector held by the
		// result rather than a copy.
		Collections.sort(result.albums, new AlbumComparator(this));
		
		return this.result.albums; 
	}

	public class AlbumsResult extends SnapShotResponse {
		private int count = 0;
		private Vector<Album> albums = new Vector<Album>();
		
		boolean inAlbums;

		public AlbumsResult(String content) { parseResponse(content); }

		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();		
			if (type == XmlPullParser.START_TAG) {
				final String tag = xrp.getName();
				if ("albums".equals(tag)) {
					inAlbums = true;
					// count comes from the albums tag; a non-numeric value makes Integer.parseInt
					// throw, which aborts the parse.
					count = Integer.parseInt(this.getAttribute(xrp, "count"));
				} else if(inAlbums && "album".equals(tag)) {
                    // An album that fails to build is logged and skipped, so one bad entry does
                    // not drop the rest.
                    try {
                        albums.add(new Album(xrp));
                    } catch (Exception e) {
                        AppLog.logMessage(Level.WARNING,"Unable to parse contacts account"+e);
                    }
				}
			}
			else if (type == XmlPullParser.END_TAG && "albums".equals(xrp.getName())) {
				// Closing the albums element stops collection, so album tags after it are ignored.
				inAlbums = false;
			}
		}
	}
}
