/*
 * Asks the Firebase token provider for a push token and hands it a FirebaseTokenListener bound to
 * this instance. That listener stores the token and, when its conditions hold, starts the inner
 * ApnTokenCommand. ApnTokenCommand posts command ID 9 with the stored token to
 * mobile/command.ashx. It then reads the STATUS and STATUSMSG elements inside the reply's RESPONSE
 * element into its own fields. The status starts as the FINAL_ERROR bit.
 */
package com.galravo.backup.Protocol;

import android.text.TextUtils;
import android.util.Xml;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.PushToken.FirebaseTokenProvider;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRegistration {

    /**
     * The token arrives later through the listener; anything thrown while getting the provider or
     * issuing the request is logged at SEVERE and not rethrown.
     */
    public void register() {
        try {
            FirebaseTokenProvider.getTokenProvider(AppSettings.appContext)
                    .requestToken(new FirebaseTokenListener(this));
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Failed to register Firebase user", e);
        }
    }

    /**
     * Inner, non-static class, so it needs an enclosing FirebaseRegistration;
     * FirebaseTokenListener builds it with registration.new.
     */
    class ApnTokenCommand extends AsyncRequest {
        private int status6 = com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise;
        private String statusMessage;

        public ApnTokenCommand(){
            super("mobile/command.ashx", null);
        }

        @Override
        public void onPrepare(HttpRequest request) {
            request.addParam("cmdID", "9");

            // An empty token does not stop the request: it is still sent, only without the
            // apntoken parameter.
            if(TextUtils.isEmpty(AppSettings.defaultProps.gcmRegistrationToken))
                AppLog.logMessage(Level.SEVERE, "APN token is empty and won't be sent!");
            else
                request.addParam("apntoken", AppSettings.defaultProps.gcmRegistrationToken);
        }

        @Override
        public void onResponse(HttpRequest request) throws Exception {
            AppLog.logMessage(Level.INFO, "Server respond with:\n"+new String(request.getResponseBody(), "UTF-8"));
            try {
                parseResponse(new ByteArrayInputStream(request.getResponseBody()));
            } catch (Exception ex) {
                // Any parse failure resets the status to FINAL_ERROR, even if a STATUS value had
                // already been read.
                status6 = com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise;
            }
        }

        public void parseResponse(ByteArrayInputStream bais) throws Exception {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bais, "UTF-8");
            int eventType = parser.getEventType();
            boolean isResponse = false;
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(parser.getName().equalsIgnoreCase("RESPONSE"))
                        isResponse = true;

                    // Only STATUS and STATUSMSG elements between a RESPONSE start and end tag are
                    // read, with names matched case-insensitively. nextText leaves the parser on
                    // that element's end tag, which next() then steps past.
                    if(isResponse) {
                        if(parser.getName().equalsIgnoreCase("STATUS"))
                        	status6 = BackupUtils.parseIntOrDefault(parser.nextText(), com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise);
                        else if(parser.getName().equalsIgnoreCase("STATUSMSG"))
                            statusMessage = parser.nextText();

                    }

                } else if(eventType == XmlPullParser.END_TAG) {
                    if(parser.getName().equalsIgnoreCase("RESPONSE"))
                        isResponse = false;

                }
                eventType = parser.next();
            }
        }
    }
}
