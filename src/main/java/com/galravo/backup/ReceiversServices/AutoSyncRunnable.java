/*
 * Runs one automatic sync pass for AutoSyncService and then stops that service on every path.
 * While roaming, or while ConnectionService runs, it only swaps the scheduled events for a new
 * four-hour sync. Otherwise it initializes settings, cancels scheduled events, and checks the
 * auto-backup flag, the agreement and the default permissions. It runs the sync only when none is
 * active and no user request is still pending, then schedules the next four-hour sync. The
 * cancelled flag lets the failure path reschedule only after the old schedule was removed.
 */
package com.galravo.backup.ReceiversServices;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.permissions.PermissionDeniedException;
import com.galravo.backup.permissions.PermissionProvider;

import java.util.logging.Level;

class AutoSyncRunnable implements Runnable {

    final AutoSyncService service;

    AutoSyncRunnable(AutoSyncService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Becomes true once the scheduled events are cleared, so the catch block reschedules only
        // when this pass removed the previous schedule.
        boolean cancelled = false;
        try {
            AppSettings.updateRoamingState(service);
            if (AppSettings.isRoaming2() || ConnectionService.isRunning()) {
                // do not start another sync
                AutoSyncService.cancelScheduledEvents(service);
                AutoSyncService.scheduleFourHourSync(service);
                return;
            }

            AppSettings.initApplication(service);
            AutoSyncService.cancelScheduledEvents(service);
            cancelled = true;

            // Returning here leaves no event scheduled, because the cancel above has already run
            // and nothing reschedules on this path.
            if (!AppSettings.defaultProps.isAutoBackupEnabled ||
                    !AppSettings.defaultProps.agreementAccepted)
                return;

            if (AppSettings.platformConfig.isPermissionModelEnabled()) {
                try {
                    PermissionProvider.getInstance(service)
                            .createPermissionManager()
                            .checkDefaultPermissions();
                } catch (PermissionDeniedException pde) {
                    // A denied permission skips this pass but still keeps the four-hour cycle
                    // going.
                    AutoSyncService.scheduleFourHourSync(service);
                    return;
                }
            }

            AppSettings.initialize(service);
            AppSettings.disableMeetingIfNoCalendar();

            // The sync runs only when no sync is active and either no user request is queued or
            // that request has expired. The timer is cleared only if runAutoSync reports that it
            // ran.
            if (!SyncService.isSyncRunning() &&
                    (!SyncService.syncTimer.hasUserRequest() ||
                            SyncService.syncTimer.isExpired()))
                if (service.runAutoSync())
                    // reset backup queue timer once auto backup ran
                    SyncService.syncTimer.clear();

            AutoSyncService.scheduleFourHourSync(service);
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "AutoSyncService failed", ex);
            if (cancelled) {
                try {
                    AutoSyncService.scheduleFourHourSync(service);
                } catch (Exception e) {
                    AppLog.logWithThrowable(Level.SEVERE, "AutoSyncService reschedule failed", e);
                }
            }
        } finally {
            // Runs after early returns as well as after failures, so the service never stays
            // started after a pass.
            service.stopSelf();
        }
    }
}
