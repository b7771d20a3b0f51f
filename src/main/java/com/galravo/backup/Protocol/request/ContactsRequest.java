/*
 * Searches a snapshot's contacts and parses the XML list of contact summaries together with the
 * count the server declares. Null inputs become empty strings before they are sent as snapshotid,
 * account and search_key. onResponse builds the inner parser. While no response has been parsed,
 * getContacts returns an empty list and getCount returns zero. The parser reads contact tags only
 * between an opening and a closing contacts tag.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.ContactInfo;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.utils.BackupUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsRequest extends ProtocolRequest<ContactsRequest> {
    ContactsParser result;
    private final String localId;
    private final String snapshotId;
    private final String key;

    public ContactsRequest(Callback<ContactsRequest> callback, String snapshotId, String localIds, String searchKey) {
        super("mobile/getcontacts.aspx", callback);

        this.snapshotId = (null == snapshotId ? "" : snapshotId);
        // The localIds argument is sent under the "account" parameter name.
        this.localId = (null == localIds ? "" : localIds);
        this.key = (null == searchKey ? "" : searchKey);
    }

    @Override
    public void onPrepare(HttpRequest d1){
        d1.addParam("snapshotid", snapshotId);
        d1.addParam("account", localId);
        d1.addParam("search_key", key);
    }

    @Override
    public void onResponse(HttpRequest d1) throws Exception{
        this.result = new ContactsParser(readResponse());
    }

    @Override
    protected SnapShotResponse getResult() {
        return result;
    }

    /**
     * Returns a new empty list rather than null before onResponse has run.
     */
    public ArrayList<ContactInfo> getContacts() {
        if (null == this.result)
            return new ArrayList<ContactInfo>();
        else
            return this.result.getContacts();
    }

    public int getCount() {
        if (null == this.result)
            return 0;
        else
            return this.result.getCount();
    }

    public class ContactsParser extends SnapShotResponse {
        private int count = 0;
        private ArrayList<ContactInfo> contacts = null;
        private boolean inContacts = false;

        /**
         * The list is created before parseResponse is called so that it exists whenever
         * parseElement adds to it.
         */
        private ContactsParser(String xml) {
            this.contacts = new ArrayList<ContactInfo>();

            parseResponse(xml);
        }

        @Override
        protected void parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:

                    String tag = parser.getName();
                    // The count comes from the attribute, with 0 passed as the default, not from
                    // how many contact entries are parsed, so the two can differ; the loop stops
                    // at the first count attribute.
                    if ("contacts".equals(tag)) {
                        // Contacts tag opening, read the count attribute
                        this.inContacts = true;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            if ("count".equals(name)) {
                                this.count = BackupUtils.parseIntOrDefault(value, 0);
                                break;
                            }
                        }
                    }

                    // A contact that fails to parse is logged and left out, so getContacts may
                    // hold fewer entries than getCount reports.
                    if ((this.inContacts)
                            && "contact".equals(tag)) {
                        try {
                            ContactInfo contact = new ContactInfo(parser);
                            this.contacts.add(contact);
                        } catch (Exception error) {
                            AppLog.logMessage(Level.WARNING, "Unable to parse contacts account"
                                    + error);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing contacts ends collection; contact tags after it are not added.
                    if ("contacts".equals(parser.getName())) {
                        this.inContacts = false;
                    }
                    break;
            }
        }

        public ArrayList<ContactInfo> getContacts(){
            return contacts;
        }

        public int getCount() {
            return this.count;
        }
    }
}
