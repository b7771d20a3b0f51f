/*
 * Posts command 8, with the current language and a mobile number, to mobile/command.ashx, then
 * reads the XML reply into a status and a message. onPrepare adds the parameters, and onResponse
 * logs the body as UTF-8 and parses it. Callers then read getStatus5, getMessage and
 * isUnregistered, and any exception while parsing leaves the status at FINAL_ERROR.
 */
package com.galravo.backup.Protocol;

import android.util.Xml;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;

public class MobileCommandRequest extends AsyncRequest {

	/**
	 * Starts as FINAL_ERROR, so a reply with no STATUS tag reads as a final error and makes
	 * isUnregistered return true.
	 */
	private int status5 = com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise;
	private String mobile, message;

	public MobileCommandRequest(String mobile, RequestListener listener) {
		super("mobile/command.ashx", listener);
        this.mobile = mobile;
	}

	@Override
	public void onPrepare(HttpRequest request){
		request.addParam("cmdID", "8");
		request.addParam("lang", AppSettings.defaultProps.currentLanguage.resolveValue());
		request.addParam("mobile", mobile);
	}

	@Override
    public void onResponse(HttpRequest request) throws Exception {
		AppLog.logMessage(Level.INFO, "Server respond with:\n" + new String(request.getResponseBody(), "UTF-8"));
		try {
			parseResponse(new ByteArrayInputStream(request.getResponseBody()));
		} catch (Exception e) {
			status5 = com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise;
		}
	}

	public String getMessage() {
		// Never returns null: a missing MSG gives an empty string, and surrounding whitespace is
		// trimmed.
		return message == null ? "" : message.trim();
	}

	public int getStatus5() {
		return status5;
	}

	public boolean isUnregistered() {
		// Any status other than REGISTRED counts as unregistered, including FINAL_ERROR after a
		// failed parse.
		return status5 != com.galravo.backup.Protocol.ResponseStatus.REGISTRED.bitWise;
	}

	public void parseResponse(ByteArrayInputStream inputStream) throws Exception {

		XmlPullParser parser = Xml.newPullParser();

		parser.setInput(inputStream, "UTF-8");

		int eventType = parser.getEventType();

		// STATUS and MSG are read only between a RESPONSE start tag and its end tag, and the tag
		// names are matched case-insensitively. For example,
		// <response><status>5</status></response> sets status5 to 5.
		boolean response5 = false;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equalsIgnoreCase("RESPONSE"))
					response5 = true;

				if (response5) {
					if (parser.getName().equalsIgnoreCase("STATUS")) {
						// A non-numeric STATUS falls back to FINAL_ERROR through
						// parseIntOrDefault.
						status5 = BackupUtils.parseIntOrDefault(parser.nextText(),
								com.galravo.backup.Protocol.ResponseStatus.FINAL_ERROR.bitWise);
					} else if (parser.getName().equalsIgnoreCase("MSG")) {
						// nextText leaves the parser on the element's closing tag, so the next()
						// below moves on past it.
						message = parser.nextText();
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase("RESPONSE"))
					response5 = false;
				break;
			}

			eventType = parser.next();
		}

	}
}
