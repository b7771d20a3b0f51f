/*
 * Timer task that checks once a second whether a pending thumbnail has changed. It stops itself
 * once the view is gone or tagged with a task for another item. Otherwise it fetches the item's
 * info; on SUCCESS with a changed hash or size it posts a restart to the handler and stops.
 * Unchanged, unsuccessful or failed checks leave it running for the next tick.
 */
package com.galravo.backup.DispLogic;

import android.os.Handler;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.request.ItemInfoRequest;

import java.util.TimerTask;
import java.util.logging.Level;

class ThumbnailStatusPollTask extends TimerTask {
    final Handler handler;
    final ThumbnailLoadTask task;

    ThumbnailStatusPollTask(ThumbnailLoadTask thumbnailLoadTask, Handler handler) {
        this.task = thumbnailLoadTask;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (this.task.viewRef.get() == null || !this.task.equals((ThumbnailLoadTask) this.task.viewRef.get().getTag())) {
            cancel();
            return;
        }
        try {
            ItemInfoRequest itemInfoRequest = new ItemInfoRequest(this.task.snapshotId, this.task.item);
            itemInfoRequest.startAsync(false);
            // The view is checked again because it may have been rebound to another item while the
            // info request ran.
            if (this.task.viewRef.get() == null || !this.task.equals((ThumbnailLoadTask) this.task.viewRef.get().getTag())) {
                cancel();
            } else if (itemInfoRequest.getInfo().getStatus() == SnapShotResponse.Status2.SUCCESS) {
                if (!itemInfoRequest.isHashChanged() && !itemInfoRequest.isSizeChanged()) {
                    // Hash and size unchanged: keep polling on the next tick.
                    return;
                }
                // The restart is posted to the handler so the new task is executed on the thread
                // that created the handler.
                this.handler.post(new ThumbnailLoadRunnable(this));
                cancel();
            }
        } catch (Exception e) {
            // Failures are logged without the exception, and the poll keeps running.
            AppLog.logMessage(Level.WARNING, "Unable to get item statuses");
        }
    }
}
