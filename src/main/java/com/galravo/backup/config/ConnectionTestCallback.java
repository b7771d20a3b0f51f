/*
 * Request listener that points an HttpRequest at a fixed test path before sending and checks the
 * plain-text reply afterwards. onBeforeSend overwrites the request path. onResponse decodes the
 * body as UTF-8 and throws unless it equals OK, ignoring case, with distinct messages for an empty
 * body and for a Fail reply.
 */
package com.galravo.backup.config;

import java.io.InputStream;

class ConnectionTestCallback implements HttpRequest.RequestListener
{
    
    final HttpRequest request;    

    int attempts;
    
    ConnectionTestCallback(HttpRequest request) {
        this.request = request;
        this.attempts = 0;
    }
        
    @Override
    public void onBeforeSend(HttpRequest request) {
        request.path = "mobile/testAPN.ashx";
    }

    @Override
    public void onStream(HttpRequest request, InputStream responseStream) throws Exception {
    }

    @Override
    public void onResponse(HttpRequest request) throws Exception {

        // A null or zero-length body fails here, before any decoding.
        if (request.getResponseBody() == null || request.getResponseBody().length < 1) {
        	throw new Exception("Unable to check connection for simple communication, no responce body");
        }

        // The comparison ignores case, so 'fail' also lands here. Anything other than OK, such as
        // 'ok ' with a trailing space, reaches the next branch and throws.
        if (new String(request.getResponseBody(),"UTF-8").equalsIgnoreCase("Fail")) {
        	throw new Exception("Received 'Fail' responce from server");
        }
        else if (!new String(request.getResponseBody(),"UTF-8").equalsIgnoreCase("OK")) {
        	throw new Exception("Unable to check connection for simple communication, positive connection value has not found");
        }
    }

	@Override
	public void onPrepare(HttpRequest httpRequest) {
	}

	@Override
	public boolean getStatus() {
		// Returns false unconditionally, so a successful check shows only as onResponse returning
		// without an exception.
		return false;
	}    
}
