/*
 * Relays scan events to SyncHandler as progress messages, with codes 33 for start, 34 for progress
 * and 35 for finish, each carrying the content type's ordinal.
 */
package com.galravo.backup.Protocol;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.ChangeMonitor;
import com.galravo.backup.AppData.DBconstans;

import java.util.logging.Level;

class ScanListener implements ChangeMonitor.MonitorListener {
	final SyncHandler handler;
	
	ScanListener(SyncHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onProgress(DBconstans.ContentType type) {
		handler.sendProgressWithValue(1, 34, type
		.ordinal(), 0);
	}

	@Override
	public void onFinished(DBconstans.ContentType type) {
		AppLog.logMessage(Level.INFO, "Scanning ended for: " + type);
		handler.sendProgressWithValue(1, 35, type.ordinal(), 0);
	}

	@Override
	public void onStarted(DBconstans.ContentType type) {
		AppLog.logMessage(Level.INFO, "Scanning started for: " + type + " type");
		handler.sendProgressWithValue(1, 33, type
		.ordinal(), handler.profile.getRawSelectedItems(handler.actionType));
	}

}
