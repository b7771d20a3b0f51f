/*
 * Runs when the running sync finishes after an exit was confirmed, refreshing the activity held by
 * the ExitConfirmListener that registered it.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.ReceiversServices.SyncService;

class SyncStopCallback implements SyncService.SyncFinishedListener {
    final ExitConfirmListener exitListener;

    SyncStopCallback(ExitConfirmListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public void onFinished() {
        exitListener.activity.refresh();
    }
}
