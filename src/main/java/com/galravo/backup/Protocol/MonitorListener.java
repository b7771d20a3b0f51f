/*
 * Relays change-monitor events to SyncHandler as progress messages, with codes 30 for start, 31
 * for progress and 32 for finish, each carrying the content type's ordinal.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.ChangeMonitor;
import com.galravo.backup.AppData.DBconstans;

import java.util.logging.Level;

class MonitorListener implements ChangeMonitor.MonitorListener {
	final SyncHandler handler;
	
	MonitorListener(SyncHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onProgress(DBconstans.ContentType dataType) {
		handler.sendProgressWithValue(1, 31, dataType
		.ordinal(), 0);
	}

	@Override
	public void onFinished(DBconstans.ContentType dataType) {
		AppLog.logMessage(Level.INFO, "Monitoring ended for: " + dataType);
		handler.sendProgressWithValue(1, 32, dataType.ordinal(), 0);
	}

	@Override
	public void onStarted(DBconstans.ContentType dataType) {
		// The permission check runs before the start message is sent.
		handler.checkPermission();
		AppLog.logMessage(Level.INFO, "Monitoring started for: " + dataType
				+ " type");
		handler.sendProgressWithValue(1, 30, dataType
		.ordinal(), handler.profile.getRawSelectedItems(handler.actionType));
	}
}
