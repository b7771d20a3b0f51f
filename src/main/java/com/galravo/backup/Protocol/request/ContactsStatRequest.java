/*
 * Asks the server for the contact statistics of one snapshot and parses the reply into a total
 * count and a list of contact accounts. onPrepare sends the snapshot id, onResponse feeds the
 * reply text to the inner ContactsStatResponse, and the getters read the resulting response field.
 * Both start methods clear that field first, so a restarted request never exposes the previous
 * run's figures while it is in flight.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.ContactAccount;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.utils.BackupUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsStatRequest extends ProtocolRequest<ContactsStatRequest> {
    private final String snapshotId;
    private ContactsStatResponse response = null;

    public ContactsStatRequest(Callback<ContactsStatRequest> callback) {
        // When no snapshot id is given, an empty one is sent.
        this(callback, "");
    }

    public ContactsStatRequest(Callback<ContactsStatRequest> callback, String snapshotId) {
        super("mobile/contactsstat.aspx", callback);
        // A null id becomes an empty string, so onPrepare always has a value to add.
        this.snapshotId = snapshotId == null ? "" : snapshotId;
    }

    @Override
    public void onPrepare(HttpRequest request) {
        request.addParam("snapshotid", snapshotId);
    }

    @Override
    public void startAsync(boolean cancelOnShutdown) {
        response = null;
        super.startAsync(cancelOnShutdown);
    }

    @Override
    public void start2() {
        response = null;
        super.start2();
    }

    @Override
    public void onResponse(HttpRequest request) throws Exception {
        response = new ContactsStatResponse(readResponse());
    }

    @Override
    protected SnapShotResponse getResult() {
        return response;
    }

    public ArrayList<ContactAccount> getAccounts() {
        // Before a reply is parsed this returns a fresh empty list, not null, so callers can
        // iterate without checking.
        return response == null ? new ArrayList<ContactAccount>() : response.getAccounts();
    }

    public int getCount() {
        // Reports 0 until a reply has been parsed.
        return response == null ? 0 : response.getCount();
    }

    public boolean isSuccess() {
        if(response == null) {
            return false;
        }
        return response.getStatus() == SnapShotResponse.Status2.SUCCESS;
    }

    private class ContactsStatResponse extends SnapShotResponse {
        private int count = 0;

        private int getCount() {
			return count;
		}

        public ArrayList<ContactAccount> getAccounts() {
			return accounts;
		}

		private ArrayList<ContactAccount> accounts = new ArrayList<>();
        private boolean inAccounts = false;


        private ContactsStatResponse(String response) {
            parseResponse(response);
        }

        @Override
        protected void parseElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_TAG:
                    final String tag = xpp.getName();

                    if ("count".equals(tag)) {
						// A missing or unparsable count falls back to 0.
						count = BackupUtils.parseIntOrDefault(xpp.nextText(), 0);
					}
					else if ("accounts".equals(tag)) {
                        inAccounts = true;
                    }

                    // This is separate from the chain above, so the accounts tag itself only opens
                    // the range and account tags are read only inside it. A bad account is logged
                    // and skipped without stopping the parse.
                    if (inAccounts && "account".equals(tag)) {
                        try {
                            accounts.add(new ContactAccount(xpp));
                        } catch (Exception ex) {
                            AppLog.logMessage(Level.WARNING, "Unable to parse contacts account" + ex);
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("accounts".equals(xpp.getName())) {
                        inAccounts = false;
                    }
                    break;
            }
        }
    }
}
