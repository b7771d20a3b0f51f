package com.galravo.backup.DispLogic;

class MediaPlayerStartRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerStartRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hands the start to ForegroundCheckThread so it runs off the calling thread.
        new ForegroundCheckThread(this).start();
    }
}
