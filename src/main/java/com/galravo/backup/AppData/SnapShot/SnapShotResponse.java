/*
 * Base class for parsing a snapshot reply held in a string. parseResponse walks the XML with a
 * pull parser and reads status and statusmsg itself when they appear inside the response element.
 * Every other event inside response goes to the subclass's parseElement. Any exception during
 * parsing is logged and sets the status to FAILED, so callers check getStatus after parseResponse
 * instead of catching errors.
 */
package com.galravo.backup.AppData.SnapShot;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.galravo.backup.AppData.AppLog;

public abstract class SnapShotResponse {

    public enum Status2 { SUCCESS, FAILED }
    private Status2 status = null;
    private String statusMessage = null;


    protected SnapShotResponse(){}

    public Status2 getStatus() { return status; }
    public String getStatusMessage() { return statusMessage; }

    protected void parseResponse(String strResponse){
        try {
            boolean inResponse = false;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(strResponse));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Parsing stops at the first response end tag, so anything after it is ignored.
                if(eventType == XmlPullParser.END_TAG && parser.getName().equals("response"))
                    break;

                if (inResponse && eventType == XmlPullParser.START_TAG) {
                    if ("status".equals(parser.getName())) {
                        // The numeric text is used as an ordinal index: 0 gives SUCCESS and 1
                        // gives FAILED. Any other number throws and reaches the catch, which sets
                        // FAILED.
                        status = Status2.values()[Integer.parseInt(parser.nextText())];
                        // nextText has already moved the parser to the end tag, so the current
                        // event is read again and the continue skips the next() call.
                        eventType = parser.getEventType();
                        continue;
                    } else if ("statusmsg".equals(parser.getName())) {
                        statusMessage = parser.nextText();
                        eventType = parser.getEventType();
                        continue;
                    }
                }

                // Subclasses get each event inside response, including text and end tags, before
                // the flag below is updated. The response start tag itself is not passed on,
                // because the flag is still false at that point.
                if(inResponse)
                    parseElement(parser);

                if(eventType == XmlPullParser.START_TAG && parser.getName().equals("response")){
                    inResponse = true;
                }else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("response")){
                    inResponse = false;
                }
                eventType = parser.next();
            }
        }catch(Exception e){
            AppLog.logWithThrowable(Level.WARNING, "Unable to parse SnapShot responce", e);
            status = Status2.FAILED;
        }
    }

    protected abstract void parseElement(XmlPullParser parser) throws XmlPullParserException,IOException;

    /**
     * Scans the current tag's attributes in order and returns the first value whose name matches,
     * or null if none does.
     */
    protected String getAttribute(XmlPullParser parser, String name){
        for(int i = 0; i< parser.getAttributeCount(); i++){
            if(name.equals(parser.getAttributeName(i)))
                return parser.getAttributeValue(i);
        }
        return null;
    }
}
