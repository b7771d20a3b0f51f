/*
 * Moves each timer tick from the Timer thread onto the UI thread by posting a SyncCheckRunnable
 * through the owner's activity.
 */
package com.galravo.backup.DispLogic;

import java.util.TimerTask;

class SyncTimerTask extends TimerTask
{
    final SyncBarController owner;
    SyncTimerTask(SyncBarController owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.runOnUiThread(new SyncCheckRunnable(this));
    }
}
