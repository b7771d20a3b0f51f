package com.galravo.backup.DispLogic;


class MediaPlayerHideRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerHideRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows failure dialog 8, the same as MediaPlayerDelayedHideRunnable.
        activity.displayDialog(8);
    }
}
