/*
 * Base class for the server requests in this package, pairing a command path with a typed
 * callback. The constructor stores that callback in listener2 and installs a
 * RequestCallbackAdapter as the AsyncRequest listener. The adapter reads getResult to decide which
 * callback method runs.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.AsyncRequest;

public abstract class ProtocolRequest<T extends ProtocolRequest> extends AsyncRequest {
    public interface Callback<T> {
        void onSuccess(T request);
        void onError(T request, Exception exception);
        void onCancelled(T request);
        void onFinished(T request);
    }

    protected ProtocolRequest.Callback<T> listener2 = null;

    protected ProtocolRequest(String command, ProtocolRequest.Callback<T> callback) {
        super(command, null, 2<<0, false);
        listener2 = callback;
        listener = new RequestCallbackAdapter(this);
    }
    protected abstract SnapShotResponse getResult();
}
