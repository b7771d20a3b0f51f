package com.galravo.backup.DispLogic;

import android.view.View;

class MediaPlayerPreviousListener implements View.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerPreviousListener(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until a player exists; the seek step is left to the player.
     */
    public void onClick(View view) {
        if (activity.player != null) {
            activity.player.seekBackward();
        }
    }
}
