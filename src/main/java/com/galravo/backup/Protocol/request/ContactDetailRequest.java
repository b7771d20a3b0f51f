/*
 * Requests one contact's details from a snapshot and turns the XML reply into a list of contact
 * fields. The constructor turns null ids into empty strings, and onPrepare sends them with a fixed
 * language code. onResponse hands the response text to an inner parser, whose field list
 * getContacts exposes. The parser tracks whether it is inside a contact element, so only field
 * tags nested in a contact are read.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.ContactField;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.config.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactDetailRequest extends ProtocolRequest<ContactDetailRequest> {
    private final String snapshotId;
    private final String localId;
    private final String language;
    ContactDetailParser result;

    public ContactDetailRequest(Callback<ContactDetailRequest> callback, String snapshotId, String localId) {
        super("mobile/getcontact.aspx", callback);

        // Null ids become empty strings, so none of the three parameters sent in onPrepare is
        // null.
        this.snapshotId = (null == snapshotId ? "" : snapshotId);
        this.localId = (null == localId ? "" : localId);
        this.language = "HE";
    }

    @Override
    public void onPrepare(HttpRequest d1){
        d1.addParam("snapshotid", snapshotId);
        d1.addParam("localid", localId);
        d1.addParam("lang", language);
    }

    @Override
    public void onResponse(HttpRequest d1) throws Exception{
        result = new ContactDetailParser(readResponse());
    }

    @Override
    protected SnapShotResponse getResult() {
        return result;
    }

    /**
     * Reads the parser built in onResponse, so call it only after a response has been handled;
     * before that, result is null.
     */
    public ArrayList<ContactField> getContacts() {
        return this.result.getContacts();
    }

    class ContactDetailParser extends SnapShotResponse {
        private ArrayList<ContactField> contacts = null;
        private String contactId;
        private boolean inContact = false;
        ContactDetailParser(String xml) {
            this.contacts = new ArrayList<ContactField>();
            parseResponse(xml);
        }

        @Override
        protected void parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    // Sets the inContact flag and keeps the value of the last id attribute found
                    // on the tag.
                    if ("contact".equals(tag)) {
                        // Contact tag opening, read and save attributes
                        this.inContact = true;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("id".equals(name)) {
                                this.contactId = value;
                            }
                        }
                    }

                    // Field tags outside a contact element are ignored; a field that fails to
                    // parse is logged and skipped, so the list holds only fields that parsed.
                    if (this.inContact
                            && "field".equals(tag)) {
                        try {
                            ContactField contact = new ContactField(parser);
                            this.contacts.add(contact);
                        } catch (Exception error) {
                            AppLog.logMessage(Level.WARNING, "Unable to parse contacts account"
                                    + error);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing the contact clears the flag, so later field tags are not collected
                    // until another contact opens.
                    if ("contact".equals(parser.getName())) {
                        this.inContact = false;
                    }
                    break;
                default:
            }
        }

        public ArrayList<ContactField> getContacts(){
            return contacts;
        }
    }
}
