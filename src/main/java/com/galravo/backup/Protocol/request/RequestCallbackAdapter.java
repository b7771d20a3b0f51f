/*
 * Bridges AsyncRequest listener events to a ProtocolRequest's typed callback. Success is judged by
 * the status in the request's parsed result. Every other event is passed straight to a single
 * callback method, and each dispatch does nothing when no callback is set.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.AsyncRequest;

import java.util.logging.Level;

class RequestCallbackAdapter implements AsyncRequest.RequestListener {
    final ProtocolRequest request;
    RequestCallbackAdapter(ProtocolRequest request) {
        this.request = request;
    }
    @Override
    public void onSuccess(AsyncRequest request) {
        dispatchSuccess((ProtocolRequest)request);
    }

    public void dispatchSuccess(ProtocolRequest r) {
        try {
            // The status comes from the request given to the constructor. A null result, or a
            // status check that throws, lands in the catch below and is reported through onError.
            switch (request.getResult().getStatus()) {
                case SUCCESS:
                    if (request.listener2 != null) {
                        request.listener2.onSuccess(r);
                    }
                    break;

                case FAILED:
                    // The server's status message becomes the text of the exception passed to
                    // onError.
                    Exception ex = new Exception(request.getResult().getStatusMessage());
                    AppLog.logWithThrowable(Level.WARNING, "Server respond with error: " + request.getResult().getStatusMessage(), ex);
                    if (request.listener2 != null) {
                        request.listener2.onError(r ,ex);
                    }

                // Any status other than SUCCESS or FAILED sends no callback at all.
                default:
                    break;
            }
        }
        catch (Exception ex) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to process server SnapShot responce", ex);
            if (request.listener2 != null) {
                request.listener2.onError(r, ex);
            }
        }
    }

    @Override
    public void onAbort(AsyncRequest request) {
        // An abort reaches the callback as onFinished.
        dispatchFinished((ProtocolRequest)request);
    }

    public void dispatchFinished(ProtocolRequest r) {
        if (request.listener2 != null) {
            request.listener2.onFinished(r);
        }
    }

    @Override
    public void onStart(AsyncRequest request) {
        // The start event reaches the callback as onCancelled.
        dispatchCancelled((ProtocolRequest)request);
    }

    public void dispatchCancelled(ProtocolRequest r) {
        if (request.listener2 != null) {
            request.listener2.onCancelled(r);
        }
    }
    @Override
    public void onError(AsyncRequest request, Exception ex) {
        dispatchError((ProtocolRequest)request, ex);
    }
    public void dispatchError(ProtocolRequest r, Exception ex) {
        if (request.listener2 != null) {
            request.listener2.onError(r, ex);
        }
    }
}
