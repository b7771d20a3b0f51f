/*
 * Timer task that releases the activity's media player when one is set. Any exception from release
 * is logged rather than thrown. The player field is then cleared whether or not release succeeded.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.AppData.AppLog;

import java.util.TimerTask;
import java.util.logging.Level;

class MediaPlayerDestroyTask extends TimerTask {
    final MediaPlayerActivity activity;

    MediaPlayerDestroyTask(MediaPlayerActivity mediaPlayerActivity) {
        this.activity = mediaPlayerActivity;
    }

    @Override
    public void run() {
        try {
            if (activity.player != null) {
                activity.player.release();
            }
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Exception on destroy", e);
        }
        // Cleared outside the try, so a player whose release threw is still dropped from the
        // activity.
        activity.player = null;
    }
}
