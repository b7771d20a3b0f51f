package com.galravo.backup.DispLogic;


class MediaPlayerDelayedHideRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerDelayedHideRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Same effect as MediaPlayerHideRunnable: failure dialog 8 is shown.
        activity.displayDialog(8);
    }
}
