package com.galravo.backup.DispLogic;

import android.view.View;

class MediaPlayerDelayedHideRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerDelayedHideRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Same effect as MediaPlayerHideRunnable: the controls go to GONE.
        activity.setControlsVisibility(View.GONE);
    }
}
