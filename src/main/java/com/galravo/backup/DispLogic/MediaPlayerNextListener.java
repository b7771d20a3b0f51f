package com.galravo.backup.DispLogic;

import android.view.View;

class MediaPlayerNextListener implements View.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerNextListener(final MediaPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until a player exists; the seek step is left to the player.
     */
    public void onClick(View view) {
        if (activity.player != null) {
            activity.player.seekForward();
        }
    }
}
