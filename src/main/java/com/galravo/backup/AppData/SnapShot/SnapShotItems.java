/*
 * Parses one XML element, whose tag the caller names, and collects the text of every nested item
 * element into a vector. The constructor stores the root tag and parses at once, so the parser
 * must already be on that root's start tag. When parsing returns, the parser sits on the matching
 * end tag.
 */
package com.galravo.backup.AppData.SnapShot;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnapShotItems implements SnapShotEntry {
    final private String itemTag = "item";
    private Vector<String> items = new Vector<String>();
    String rootTag;

    public SnapShotItems(XmlPullParser xmlPullParser, String rootTag) throws IOException, XmlPullParserException{
        this.rootTag = rootTag;
        parseItems(xmlPullParser);
    }

    public void parseItems(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        int eventType = xmlPullParser.getEventType();

        if(eventType != XmlPullParser.START_TAG || !rootTag.equals(xmlPullParser.getName()))
            throw new XmlPullParserException("Event type: " + eventType + " or tag " + xmlPullParser.getName() + " are invalid");

        // Only the tag name is checked, so an item nested at any depth is still collected.
        // nextText leaves the parser on the item's end tag, and the next() below moves past it.
        while(!(eventType == XmlPullParser.END_TAG && rootTag.equals(xmlPullParser.getName()))){
            if(eventType == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("END_DOCUMENT event is invalid on parsing items of " + rootTag);

            if(eventType == XmlPullParser.START_TAG && itemTag.equals(xmlPullParser.getName())){
                items.add(xmlPullParser.nextText());
            }

            eventType = xmlPullParser.next();
        }
    }


}
