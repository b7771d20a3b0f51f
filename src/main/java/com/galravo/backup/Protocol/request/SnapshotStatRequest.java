/*
 * Asks the server for account storage usage and parses the reply into a SnapShotUsage. Both start
 * methods clear the previous response, so a restarted request reports nothing stale. onResponse
 * rewrites the root element into the one the shared parser expects and then parses it. getAccount
 * and isSuccess read the result, giving null and false before a reply arrives.
 */
package com.galravo.backup.Protocol.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.AppData.SnapShot.SnapShotUsage;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.utils.BackupUtils;

public class SnapshotStatRequest extends ProtocolRequest<SnapshotStatRequest> {
    private  StatResponse response = null;

    public SnapshotStatRequest(Callback<SnapshotStatRequest> callback) {
        super("mobile/snapshotstat.aspx", callback);
    }

    @Override
    public void onPrepare(HttpRequest request) {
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
        response = new StatResponse(readResponse());
    }

    @Override
    protected SnapShotResponse getResult() {
        return response;
    }

    public SnapShotUsage getAccount() {
        return response == null ? null : response.getAccount();
    }

    public boolean isSuccess() {
        if(response == null) {
            return false;
        }
        return response.getStatus() == SnapShotResponse.Status2.SUCCESS;
    }

    private class StatResponse extends SnapShotResponse {
        private SnapShotUsage account = null;

        private SnapShotUsage getAccount() {
			return account;
		}

		private boolean inAccount = false;

        private StatResponse(String response) {
            // the reply's root element is <stat>; the parser expects <response>
            parseResponse(response.replaceFirst("<stat>", "<response>").
                    replace("</stat>", "</response>"));
        }

        @Override
        protected void parseElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_TAG:
                    final String tag = xpp.getName();

                    if ("account".equals(tag)) {
                        inAccount = true;
                        // Each account start tag replaces the previous usage object, so only the
                        // last account in the reply is kept.
                        account = new SnapShotUsage();
                    } else if (inAccount) {
                        if ("used_space".equals(tag)) {
                            // Each size is read from the element's text through
                            // BackupUtils.parseLong.
                            account.setUsedSize(BackupUtils.parseLong(xpp.nextText()));
                        }
                        else if ("total_space".equals(tag)) {
                            account.setTotalSize(BackupUtils.parseLong(xpp.nextText()));
                        }
                        else if ("free_space".equals(tag)) {
                            account.setLastModified(BackupUtils.parseLong(xpp.nextText()));
                        }
                        else if ("cos".equals(tag)) {
                            // The text of the cos element is stored as the usage object's name.
                            account.setName(xpp.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("account".equals(xpp.getName())) {
                        inAccount = false;
                    }
                    break;
            }
        }
    }
}
