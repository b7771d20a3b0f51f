/*
 * Restarts a thumbnail load by building a copy of the poller's task marked reused and executing
 * it, so onPreExecute keeps the current image.
 */
package com.galravo.backup.DispLogic;

class ThumbnailLoadRunnable implements Runnable {
    final ThumbnailStatusPollTask poller;

    ThumbnailLoadRunnable(ThumbnailStatusPollTask thumbnailStatusPollTask) {
        this.poller = thumbnailStatusPollTask;
    }

    @Override
    public void run() {
        ThumbnailLoadTask.Builder builder = new ThumbnailLoadTask.Builder(poller.task);
        builder.setReused(true);
        builder.execute();
    }
}
