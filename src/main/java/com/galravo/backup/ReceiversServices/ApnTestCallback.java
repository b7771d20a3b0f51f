/*
 * Request listener for a connection test. It points the request at a fixed test path and, once a
 * reply arrives, throws unless the reply body is the word OK, so callers see any other answer as a
 * failure.
 */
package com.galravo.backup.ReceiversServices;

import java.io.InputStream;

import com.galravo.backup.config.HttpRequest;

class ApnTestCallback implements HttpRequest.RequestListener {
    final ConnectionService service;
    int attempts;

    ApnTestCallback(ConnectionService service) {
        this.service = service;
        attempts = 0;
    }

    @Override
    public boolean getStatus() {
        return false;
    }

    @Override
    public void onBeforeSend(HttpRequest request) {
        request.path = "mobile/testAPN.ashx";
    }

    @Override
    public void onPrepare(HttpRequest request) {

    }

    @Override
    public void onStream(HttpRequest request, InputStream in) throws Exception {

    }

    @Override
    public void onResponse(HttpRequest request) throws Exception {
        // For example, an empty body fails here, "fail" in any case fails as a server refusal,
        // "ok" passes, and "OKAY" fails with its text in the message.
        if (request.getResponseBody() == null || request.getResponseBody().length < 1) {
            throw new Exception("Unable to check connection for simple communication, no responce body");
        }

        String answer = new String(request.getResponseBody(), "UTF-8");
        if (answer.equalsIgnoreCase("Fail")) {
            throw new Exception("Received 'Fail' responce from server");
        }
        else if (!answer.equalsIgnoreCase("OK")) {
            throw new Exception("Unable to check connection for simple communication, positive connection value has not found responce [" + answer +"]");
        }
    }
}
