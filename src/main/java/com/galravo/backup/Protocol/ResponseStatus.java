/*
 * Server status codes, each a single bit so that several can be OR'ed into one int flags value.
 * parseStatus reads a status element's id attribute, maps it through fromBitWise to a constant and
 * fills that constant's message and url from child elements. Enum constants are single shared
 * instances, so message and url live on the constant itself. Each parse resets and overwrites
 * them, and every holder of that constant sees the latest values.
 */
package com.galravo.backup.Protocol;

import android.net.Uri;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public enum ResponseStatus {
	UNDEFNED(0x0000),               //Initial value, also used for unknown identifiers

    REGISTRED(0x0001),
    UNREGISTRED(0x0002),

    BLOCKED(0x0004),

    FINAL_ERROR(0x0008),
    TEMP_ERROR(0x0010),

    IS_ABROAD(0x0020),


    IS_FIRST_TRY(0x0040),

    INVALID_LOGIN(0x0080),
	
	UNSUPPORTED_VERSION(0x0100),
	UPDATE_VERSION(0x0200),
    DISABLE_DISCLAIMER(0x0400),
    SHOW_AGREEMENT(0x0800),
    UPDATE_PID(0x1000),
	
    USER_NOT_FOUND(0x2000),
    
    CHANGED_MSISDN(0x4000),
    
    INVALID_PID(0x8000),
    
    INTRUDER_LOCKOUT(0x10000),
    
    MISMATCHED_MSISDN(0x20000),

    USER_DEFINED_CHANGED_MSISDN(0x400000),    //Set by the client when the phone number differs from the stored one

    USER_DEFINED_OTP_SMS(0x800000); //Set by the client when the server requests the "otpsms" step

    private String url = null;
    private String message = null;
    public static final String XmlTAG = "status";
    public final int bitWise;

    ResponseStatus(int bitWise) {
            this.bitWise = bitWise;
    }

    public String getMessage() {
        return getMessageOrDefault((String) null);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null or empty input is ignored, leaving the previous url. If Uri.parse throws, a fixed
     * placeholder URL is stored instead.
     */
    public void setUrl(String url) {
    	if((url == null)||(url.equals("")))
 		    return;

        try {
            Uri.parse(url);
        } catch(Exception ex){
    		url = "http://www.invalid.url/";
    	}
        this.url = url;
    }

    /**
     * An empty message counts as missing, so getMessage returns null when no text was set.
     */
    public String getMessageOrDefault(String defaultText) {
        return (message == null)||("".equals(message)) ? defaultText : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Matching is exact: a combined value such as 0x0003 matches no constant, so it is logged at
     * SEVERE and UNDEFNED is returned.
     */
    public static ResponseStatus fromBitWise(int bitWise) {
        for (ResponseStatus state: values()) {
            if (state.bitWise==bitWise)
                return state;
        }
        AppLog.logMessage(Level.SEVERE, "Received unknown status identifier ["+bitWise+"], returning as " + UNDEFNED);
        return UNDEFNED;
    }

    public static ResponseStatus parseStatus(XmlPullParser parser)  throws Exception {
        if((parser.getEventType() == XmlPullParser.START_TAG)&&(parser.getName().equals(XmlTAG))){
            // The id is parsed as decimal, so "128" maps to INVALID_LOGIN (0x80). A missing or
            // non-numeric id makes Integer.parseInt throw.
            ResponseStatus status = ResponseStatus.fromBitWise(Integer.parseInt(parser.getAttributeValue(null, "id")));
            status.url = null;
            status.message = null;

            int eventType;
            // The loop walks tags until it reaches one named status, normally its end tag, or the
            // end of the document. nextTag throws if non-whitespace text sits between tags.
            do {
                eventType = parser.nextTag();
                if(eventType == XmlPullParser.START_TAG) {
                    if(parser.getName().equals("message")) {
                        String message = parser.nextText();
                        if((message == null)||(message.equals("")))
                            status.message = null;
                        else
                            status.message = message;
                    } else if(parser.getName().equals("url")) {
                        String url = parser.nextText();
                        if((url == null)||(url.equals("")))
                            status.url = null;
                        else
                            status.setUrl(url);
                    }
                }
            } while ((eventType != XmlPullParser.END_DOCUMENT)&&(!XmlTAG.equals(parser.getName())));

            return status;
        } else
            throw new Exception("Unable to process Xml tag [" + parser.getName() + "] should be " + XmlTAG);
    }
}
