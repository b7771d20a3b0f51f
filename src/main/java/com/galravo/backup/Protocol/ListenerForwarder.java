/*
 * Adapts a ProtocolRequest callback for DeletionsCommand onto an AsyncRequest.RequestListener,
 * passing success and errors straight through with the same request object.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.Protocol.request.ProtocolRequest;

class ListenerForwarder implements ProtocolRequest.Callback<SyncHandler.DeletionsCommand> {
	final SyncHandler handler;
	final AsyncRequest.RequestListener listener;
	
	ListenerForwarder(SyncHandler handler, AsyncRequest.RequestListener listener) {
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(SyncHandler.DeletionsCommand request) {
		listener.onSuccess(request);
	}

	@Override
	public void onError(SyncHandler.DeletionsCommand request, Exception exception) {
		listener.onError(request, exception);
	}

	@Override
	public void onCancelled(SyncHandler.DeletionsCommand request) {
		listener.onStart(request);
	}

	@Override
	public void onFinished(SyncHandler.DeletionsCommand request) {
		listener.onAbort(request);
	}
}
