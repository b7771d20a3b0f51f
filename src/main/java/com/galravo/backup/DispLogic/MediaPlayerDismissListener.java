/*
 * Cancel handler that finishes the media player activity and, unlike the other cancel listener,
 * leaves its paused flag unchanged.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MediaPlayerDismissListener implements DialogInterface.OnCancelListener {
    final MediaPlayerActivity activity;

    MediaPlayerDismissListener(MediaPlayerActivity mediaPlayerActivity) {
        this.activity = mediaPlayerActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
