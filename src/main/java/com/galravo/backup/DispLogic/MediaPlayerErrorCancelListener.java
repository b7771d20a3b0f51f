/*
 * Cancel handler that shuts the media player activity down in two steps: it closes one of that
 * activity's dialogs through closeDialog, then finishes the activity.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MediaPlayerErrorCancelListener implements DialogInterface.OnCancelListener {
    final MediaPlayerActivity activity;

    MediaPlayerErrorCancelListener(MediaPlayerActivity mediaPlayerActivity) {
        this.activity = mediaPlayerActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Closes dialog 150111 before closing the player.
        activity.closeDialog(150111);
        activity.finish();
    }
}
