/*
 * Holds one application entry read from an XML app element: the constructor parses at once, and
 * the getters return what was found, or null for any child tag that was absent.
 */
package com.galravo.backup.AppData.SnapShot;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppInfo implements SnapShotEntry, Serializable {
	public AppInfo(XmlPullParser xpp) throws IOException, XmlPullParserException {
		parseXml(xpp);
	}

	private String caption;
	private String icon;
	private String link;
	private String launchId;

	/**
	 * The parser must sit on the app start tag, and reading stops at the first app end tag,
	 * leaving the parser there. Unknown children are skipped, and link and android_link fill the
	 * same field, so the later one wins.
	 */
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		if (eventType != XmlPullParser.START_TAG || !"app".equals(parser.getName())) {
			throw new XmlPullParserException("Event type: " + eventType + " or tag " + parser.getName() + " are invalid");
		}
		
		while (eventType != XmlPullParser.END_TAG || !"app".equals(parser.getName())) {
			if (eventType == XmlPullParser.END_DOCUMENT) 
				throw new XmlPullParserException("END_DOCUMENT event is invalid on parsing album");
			
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("caption".equals(tag))
					caption = parser.nextText();
				else if ("icon".equals(tag))
					icon = parser.nextText();
				else if ("link".equals(tag) || "android_link".equals(tag))
					link = parser.nextText();
				else if ("android_launchid".equals(tag))
					launchId = parser.nextText();
			}
			eventType = parser.next();
		}
	}

	public String getCaption()
	{
		return caption;
	}

	public String getIcon() {
		return icon;
	}


	public String getLaunchId()
	{
		return launchId;
	}

	public String getLink() {
		return link;
	}
}
