package com.galravo.backup.DispLogic;

class MediaPlayerResetRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerResetRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Closes progress dialog 3, as MediaPlayerStartUiRunnable does.
        activity.closeDialog(3);
    }
}
