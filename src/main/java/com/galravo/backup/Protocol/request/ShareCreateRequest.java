/*
 * Creates a share link for selected snapshot items. The parent ItemSelectionRequest receives the
 * grouped item map and holds the snapshotId and idList fields that onPrepare sends. onResponse
 * parses the reply into link, message and subject values. getLink and getMessage return null until
 * a response has been parsed.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareCreateRequest extends ItemSelectionRequest<ShareCreateRequest> {

	
	private ShareResult shareResult = null;
	
	public ShareCreateRequest(Callback<ShareCreateRequest> listener, TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> items) {
		super("mobile/createshare.aspx", listener, items);
	}
	
	@Override
	public void onPrepare(HttpRequest request) {
		request.addParam("snapshotid", this.snapshotId);
		request.addParam("ids", this.idList);
	}
	
	@Override
	public void onResponse(HttpRequest request) throws Exception {
		// Unlike the album requests, this reads the body through readResponse instead of decoding
		// the bytes here.
		this.shareResult = new ShareResult(readResponse());
	}
	
	@Override
	protected SnapShotResponse getResult() { return this.shareResult; }

	/**
	 * Returns null before a response, and also when the reply had no link tag.
	 */
	public String getLink() {
		if (this.shareResult == null) 
			return null;
		return shareResult.getLink();
	}

	public String getMessage() {
		if (this.shareResult == null)
			return null;
		return this.shareResult.getMessage();
	}

	
	
	private class ShareResult extends SnapShotResponse {
		
		private String link = null;
		private String message = null;
		private String subject = null;

		private String getLink() { return this.link; }

		private String getMessage() { return this.message; }

		private ShareResult (String response) {
			this.parseResponse(response);
		}
		
		@Override
		protected void parseElement(XmlPullParser xrp) throws XmlPullParserException, IOException {
			int type = xrp.getEventType();			
			if (type == XmlPullParser.START_TAG && "link".equals(xrp.getName())) {
				link = xrp.nextText();
			}
			else if (type == XmlPullParser.START_TAG && "message".equals(xrp.getName())) {
				message = xrp.nextText();
			}
			else if (type == XmlPullParser.START_TAG && "subject".equals(xrp.getName())) {
				subject = xrp.nextText();
			}
				
		}
	}
}
