package com.galravo.backup.DispLogic;

/**
 * Calls playMedia(0) on its own thread, skipped if the activity is paused by then.
 */
class ForegroundCheckThread extends Thread {
    final MediaPlayerStartRunnable owner;

    ForegroundCheckThread(final MediaPlayerStartRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.activity.paused) {
            return;
        }

        owner.activity.playMedia(0);
    }
}
