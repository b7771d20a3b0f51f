/*
 * Prepares a share request for a set of album ids and parses the XML reply into share links, a
 * message and a subject. The constructor joins the ids once. onPrepare sends them as the
 * "albumids" parameter, and onResponse decodes the body and builds a ShareResponse. getLinks and
 * getMessage then read from that response, and both return null until onResponse has assigned it.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.config.HttpRequest;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

public class CreateShareRequest extends ProtocolRequest<CreateShareRequest> {

    private ShareResponse response;
    private String albumIds;

    public CreateShareRequest(Vector<String> ids, Callback<CreateShareRequest> callback) {
        super("mobile/createshare.aspx", callback);
        // The ids are joined here, at construction, so changing the vector afterwards does not
        // change what onPrepare sends.
        albumIds = AddItemsToAlbumRequest.joinIds(ids);
    }

    @Override
    public void onPrepare(HttpRequest request) {
        request.addParam("albumids", albumIds);
    }

    @Override
    public void onResponse(HttpRequest httpRequest) throws Exception {
        // The body bytes are decoded as UTF-8 before parsing, so non-ASCII link or message text is
        // read as UTF-8.
        String strResponse = new String(httpRequest.getResponseBody(), "UTF-8");
        response = new ShareResponse(strResponse);
    }

    @Override
    protected SnapShotResponse getResult() {
        return response;
    }

    public Vector<String> getLinks() {
        // This is null when no response has been parsed yet, or when onResponse threw before
        // assigning the field.
        return response == null ? null : response.getLinks();
    }

    public String getMessage() {
        return response == null ? null : response.getMessage();
    }

    /**
     * Holds the parsed reply; getResult returns it as the request's result.
     */
    private class ShareResponse extends SnapShotResponse {
        private final String STR_LINK = "link";
        private final String STR_MESSAGE = "message";
        private final String STR_SUBJECT = "subject";

        private Vector<String> links = new Vector<>();
        private String message;
        private String subject;

        private Vector<String> getLinks() {
            return links;
        }

        private String getMessage() {
            return message;
        }

        @Override
        protected void parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
            // Only start tags are examined, and names are compared exactly. Any tag other than
            // link, message or subject is ignored.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String strEntry = parser.getName();
                if (STR_LINK.equals(strEntry)) {
                    try {
                        // Each link tag appends one entry, so several link tags give several links
                        // in document order. A failure on a single link is logged and skipped,
                        // whereas a failure reading message or subject propagates out of
                        // parseElement.
                        links.add(parser.nextText());
                    }catch (Exception ex){
                        AppLog.logMessage(Level.WARNING, "Unable to parse share link"+ex);
                    }
                }else if(STR_MESSAGE.equals(strEntry)) {
                    message = parser.nextText();
                }else if(STR_SUBJECT.equals(strEntry)) {
                    subject = parser.nextText();
                }
            }
        }

        /**
         * Parsing runs inside the constructor. Field initializers run before the constructor body,
         * so links is already non-null when parsing appends to it.
         */
        private ShareResponse(String strResponse){
            parseResponse(strResponse);
        }
    }
}
