/*
 * Flags a boot restore and starts ConnectionService with a background, auto-run restore request.
 * The item mask comes from the manual profile's valid restore items and the notification-bar
 * setting from AppSettings. Any exception is swallowed, and BootUpService is stopped on every
 * path.
 */
package com.galravo.backup.ReceiversServices;

import android.content.Intent;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.devices.AppSettings;

class BootUpRunnable implements Runnable {

    final BootUpService service;

    BootUpRunnable(BootUpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            AppSettings.bootRestoreRequested = true;

            Intent intent = new Intent(service, ConnectionService.class);
            intent.putExtra("EXTRA_BACKUP_ACTION_TYPE", DBconstans.BackupActionType.Restore.name());
            intent.putExtra("itemsBitwise", AppSettings.manualProfile.getRawSyncValidItems(DBconstans.BackupActionType.Restore));
            intent.putExtra("useNotificationBar", AppSettings.useNotificationBar);
            intent.putExtra("isAutoRun", true);
            intent.putExtra("isBackground", true);
            service.startService(intent);

        } catch (Exception ignored) {
        } finally {
            service.stopSelf();
        }
    }
}
