/*
 * Sync state listener for SyncService. onReset tears the service down: it hides the foreground
 * notification, calls the finished listener and stops the service. onStateChanged reschedules the
 * next run on the shared syncTimer and re-registers the wifi receiver.
 */
package com.galravo.backup.ReceiversServices;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;

import java.util.logging.Level;

class SyncTerminationListener implements SyncService.SyncStateListener {
    final SyncService service;
    SyncTerminationListener(SyncService service)
    {
        this.service = service;
    }

    @Override
    public void onReset() {
        // Each teardown step has its own try, so one failure does not block the later steps.
        try {
            service.binder.hideForegroundNotification();
        }
        catch(Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "onTermination failed to stop foreground", e);
        }
        try {
            if (service.binder.finishedListener != null)
                service.binder.finishedListener.onFinished();
        }
        catch(Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "onTermination failed to close application", e);
        }
        try {
            service.stopSelf();
        } catch ( Exception e ){
            AppLog.logWithThrowable(Level.WARNING, "onTermination failed: ", e);
        }
    }

    @Override
    public void onStateChanged(boolean cellularProhibited) {
        // Rescheduling happens only while the UI is attached.
        if (!service.binder.isUiDetached()) {
            // An auto sync is not rescheduled while auto backup is disabled.
            if (!AppSettings.defaultProps.isAutoBackupEnabled && service.isFromAutoSync) {
                return;
            }

            // Whatever syncTimer holds is cancelled before the new schedule is set.
            SyncService.syncTimer.cancel();
            SyncService.syncTimer.schedule(
                    service.isFromAutoSync ?
                            AutoSyncService.buildAutoSyncIntent(service, false)
                            : service.startIntent);
            service.registerWifiReceiver();
        }
    }
}
