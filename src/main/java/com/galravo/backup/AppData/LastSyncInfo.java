/*
 * Reads a lastsync XML element from an XmlPullParser that is positioned on its start tag. parse
 * consumes events until the matching end tag or the end of the document. A date child sets
 * lastSyncTime, and every other child becomes a SyncTag keyed by its element name, with a later
 * duplicate replacing an earlier one.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.utils.BackupUtils;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public class LastSyncInfo {	
	
	private Hashtable<String, SyncTag> tags = new Hashtable<String, SyncTag>();
	/**
	 * -1 means no date child was read or its text did not parse.
	 */
	private long lastSyncTime = -1;
	
	static class SyncTag {
		private String name = "EMPTY";
		private long size = 0;
		private int count = 0;
		
		public SyncTag(String tagName) {
			if (tagName != null && tagName.length() > 0) this.name = tagName;
		}
				
		/**
		 * The size attribute is read as a long; an empty value is skipped, and non-numeric text
		 * throws out of parse. The element's text becomes the count, with 0 passed as the fallback
		 * to BackupUtils.parseIntOrDefault. nextText leaves the parser on the element's end tag.
		 */
		public static SyncTag parse(XmlPullParser parser) throws Exception {			
			SyncTag newTag = new SyncTag(parser.getName());
			
			for ( int attributeLoop = 0; attributeLoop < parser.getAttributeCount(); attributeLoop++ ) {
				if (parser.getAttributeName(attributeLoop).equals("size")
						&& !parser.getAttributeValue(attributeLoop).equals("")) {
					newTag.size = Long.valueOf(parser.getAttributeValue(attributeLoop));
				}
			}
			
			newTag.count = BackupUtils.parseIntOrDefault(parser.nextText(), 0);
			
			return newTag;
		}
		
	}
	
	public static LastSyncInfo parse(XmlPullParser parser) throws Exception {
		if (!parser.getName().equals("lastsync")) {
			throw new Exception( "Unable to process Xml tag [" + parser.getName() + "] should be lastsync" );
		}

		LastSyncInfo lsi = new LastSyncInfo();
		
		boolean bReading = true;
		int eventType = parser.next();

		while (eventType != XmlPullParser.END_DOCUMENT && bReading) {
			switch(eventType) {
			
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("date")) {						
						try {
							// The text must be exactly 14 digits in yyyyMMddHHmmss order, and it
							// is read in the device's default time zone.
							lsi.lastSyncTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(parser.nextText()).getTime();
						} catch (Exception dateParse) {
							lsi.lastSyncTime = -1;
						}
					} else {
						SyncTag newTag = SyncTag.parse(parser);
						lsi.tags.put(newTag.name, newTag);
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("lastsync")) {
						bReading = false;
		            }
					break;
			}
			
			// The parser is not advanced after the closing lastsync tag, so the caller resumes
			// from that end tag.
			if (bReading) eventType = parser.next();
		}
		
		return lsi;
	}
	
	public long getLastSyncTime() {
		return lastSyncTime;
	}
}
