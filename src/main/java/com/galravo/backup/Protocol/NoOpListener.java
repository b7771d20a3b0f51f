/*
 * Empty RequestListener; AsyncRequest installs it when no listener is given, so every state is
 * dispatched and silently ignored.
 */
package com.galravo.backup.Protocol;

final class NoOpListener implements AsyncRequest.RequestListener {

	@Override
	public void onStart(AsyncRequest request) {}

	@Override
	public void onError(AsyncRequest request, Exception exception) {}

	@Override
	public void onAbort(AsyncRequest request) {}

	@Override
	public void onSuccess(AsyncRequest request) {}
}
