/*
 * Runs on the UI thread after the resume timer fires. If the sync bar is still in
 * ResumingAutoSync, it switches to AutoBackup when the service reports an auto sync, or otherwise
 * to BackupRestore.
 */
package com.galravo.backup.DispLogic;

class ResumeSyncRunnable implements Runnable
{
    final ResumeSyncTimerTask task;
    ResumeSyncRunnable(ResumeSyncTimerTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        if(task.owner.syncState == SyncBarController.SyncState.ResumingAutoSync)
        {
            try
            {
                task.owner.setSyncState(task.owner.syncService.isFromAutoSync() ?
                        SyncBarController.SyncState.AutoBackup :
                        SyncBarController.SyncState.BackupRestore);
            }
            catch (Exception ex3)
            {
            }
        }
    }
}
