/*
 * Requests mobile/command.ashx with fixed parameters plus the current language, then parses the
 * reply. The first line is "commandId/pageCount", and the text after it, up to a "#Next#" or
 * "#Prev#" marker, becomes the response string.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.devices.AppSettings;

public class  CommandRequest extends AsyncRequest {
	private int commandId = 1;
	private int pageCount = -1;
	private int rowsPerPage = 15;
	private String body = null;

	public CommandRequest(RequestListener listener){
		super("mobile/command.ashx", listener);
	}

	private int parseBody(int offset) throws Exception 
	{
		int eolIndex = body.indexOf("\r\n", offset);
		// Assumes the first line holds two numbers separated by a slash. A missing CRLF makes
		// eolIndex -1 and substring throws.
		String parms[] = body.substring(offset, eolIndex).split("/");
		commandId = Integer.parseInt(parms[0]);
		pageCount = Integer.parseInt(parms[1]);
		offset = eolIndex + 2;
		// "#Next#" is searched first; "#Prev#" is used only when "#Next#" is absent, and the end
		// of the body when neither appears.
		int nextIndex = body.indexOf("#Next#", offset);
		if(nextIndex == -1) {
			nextIndex = body.indexOf("#Prev#", offset);
			if(nextIndex == -1) nextIndex = body.length();
		}
		// Replaces each CR with a space but keeps LF. For example, "7/3\r\nhi\r\nyo#Next#" sets
		// commandId 7 and pageCount 3 and leaves "hi \nyo".
		body = body.substring(offset, nextIndex).replace('\r', ' ');
		return -1;
	}

	@Override
	public void onPrepare(HttpRequest httpRequest) {
		httpRequest.addParam("cmdID", "3");
		httpRequest.addParam("key", "10");
		// The language value is sent in upper case.
		httpRequest.addParam("lang", AppSettings.defaultProps.currentLanguage.resolveValue().toUpperCase());
		httpRequest.addParam("rows", "0");
	}

	@Override
	public void onResponse(HttpRequest httpRequest) throws Exception {
		body = readResponse();
		parseBody(0);
	}
	
	@Override
	public String getResponseString() {
		// Returns null until onResponse has run, and afterwards only the parsed text without the
		// first line.
		return body;
	}
}
