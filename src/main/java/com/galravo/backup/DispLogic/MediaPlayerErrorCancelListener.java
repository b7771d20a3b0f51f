package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MediaPlayerErrorCancelListener implements DialogInterface.OnCancelListener {
    final MediaPlayerActivity activity;

    MediaPlayerErrorCancelListener(MediaPlayerActivity mediaPlayerActivity) {
        this.activity = mediaPlayerActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reports error 150111 before closing the player.
        activity.reportError(150111);
        activity.finish();
    }
}
