/*
 * Refreshes a media player screen's total time, elapsed time and progress bar from the activity's
 * player, then reposts itself on the activity's handler every 100 ms, so a single post keeps the
 * display updating.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.utils.BackupUtils;

class ProgressUpdater implements Runnable {
    final MediaPlayerActivity activity;
    ProgressUpdater(MediaPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null player ends the loop, because returning here skips the repost at the end of run.
        if(activity.player==null)
            return;
        long totalDuration = activity.player.getDuration();
        long currentDuration = activity.player.getCurrentPosition();

        // Displaying Total Duration time
        activity.totalDurationView.setText("" + BackupUtils.formatDuration(totalDuration));
        // Displaying time completed playing
        activity.currentDurationView.setText("" + BackupUtils.formatDuration(currentDuration));

        // Updating progress bar
        int progress = (BackupUtils.percentage(currentDuration, totalDuration));
        // The percentage helper turns the position into the bar value, for example 30000 of 120000
        // ms.
        activity.progressBar.setProgress(progress);

        // Run again after 100 milliseconds
        activity.mHandler.postDelayed(this, 100);
    }
}
