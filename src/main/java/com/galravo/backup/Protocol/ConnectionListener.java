/*
 * Turns request errors during a sync into a progress message on SyncHandler plus a log entry;
 * start and success are ignored and abort is only logged.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class ConnectionListener implements AsyncRequest.RequestListener {
	final SyncHandler handler;
	
	ConnectionListener(SyncHandler handler) {
		this.handler = handler;
	}

	@Override
    public void onStart(AsyncRequest task) 
    {}
	
    @Override
    public void onError(AsyncRequest task, Exception exception)
    {
    	// The stage sent with the error is 2 for a null task, 1 for StartTransactionCommand or
    	// DeletionsCommand, and 0 for any other request.
    	int stage = 0;
    	if (task == null) stage = 2;
    	else if(task instanceof SyncHandler.StartTransactionCommand || task instanceof SyncHandler.DeletionsCommand)
    		stage = 1;

		// Reuses the handler's current progressValue, so the error is reported at the progress
		// point already reached.
		handler.sendProgressWithValue(handler.progressValue, 50, stage, 0);
		AppLog.logFromClassWithThrowable(Level.SEVERE, SyncHandler.class, "connect", "Connection error", exception);
    }

	@Override
    public void onSuccess(AsyncRequest task) 
	{}

	@Override
    public void onAbort(AsyncRequest task) {
		AppLog.logMessage(Level.INFO, "Connection has been aborted by user");
    }
}
