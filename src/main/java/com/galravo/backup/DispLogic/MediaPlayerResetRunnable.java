package com.galravo.backup.DispLogic;

class MediaPlayerResetRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerResetRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Moves to state 3, the same state MediaPlayerStartUiRunnable sets.
        activity.setState(3);
    }
}
