/*
 * Sends a single-attempt request to the URL it is given and logs the decoded response text;
 * syncHandler is only held for later access.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.config.HttpRequest;

import java.util.logging.Level;

class CancelRequest extends AsyncRequest{
	final SyncHandler syncHandler;
	
	CancelRequest(SyncHandler handler, String url, RequestListener<? extends AsyncRequest> listener) {
		super(url, listener);
		syncHandler = handler;
	}
	
	@Override
	public void onPrepare(HttpRequest httpRequest) {
		// Overrides the default of 2 retries set by the two-argument AsyncRequest constructor.
		httpRequest.setMaxRetries(1);;
	}



	@Override
	public void onResponse(HttpRequest httpRequest) throws Exception {
		String response = readResponse();
		AppLog.logMessage(Level.INFO, "cancel.aspx response\n" + response);	
	}

}
