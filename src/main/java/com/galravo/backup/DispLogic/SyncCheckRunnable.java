/*
 * Runs on the UI thread for each sync timer tick. It clears reportOpen, then resets the bar to
 * Default and resets its report listener when no sync is running, or refreshes the report while
 * one is.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.ReceiversServices.SyncService;

class SyncCheckRunnable implements Runnable
{
    final SyncTimerTask task;
    SyncCheckRunnable(SyncTimerTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.owner.reportOpen = false;
        if(!SyncService.isSyncRunning())
        {
            task.owner.setSyncState(SyncBarController.SyncState.Default);
            task.owner.reportListener.resetState();
        }
        else
        {
            task.owner.updateReport(false, false);
        }
    }

}
