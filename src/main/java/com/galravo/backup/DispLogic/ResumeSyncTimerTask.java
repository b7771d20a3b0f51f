/*
 * Moves from the Timer's background thread to the UI thread by posting ResumeSyncRunnable through
 * the owner's activity.
 */
package com.galravo.backup.DispLogic;

import java.util.TimerTask;

class ResumeSyncTimerTask extends TimerTask
{
    final SyncBarController owner;
    ResumeSyncTimerTask(SyncBarController owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.runOnUiThread(new ResumeSyncRunnable(this));
    }
}
