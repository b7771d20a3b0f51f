package com.galravo.backup.DispLogic;

import android.view.View;

class MediaPlayerHideRunnable implements Runnable {
    final MediaPlayerActivity activity;

    MediaPlayerHideRunnable(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hides the controls unconditionally, the same as MediaPlayerDelayedHideRunnable.
        activity.setControlsVisibility(View.GONE);
    }
}
