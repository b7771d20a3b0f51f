/*
 * When the dialog is canceled, it sets the player activity's paused flag first and only then
 * finishes that activity.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MediaPlayerCancelListener implements DialogInterface.OnCancelListener {
    final MediaPlayerActivity activity;

    MediaPlayerCancelListener(MediaPlayerActivity mediaPlayerActivity) {
        this.activity = mediaPlayerActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.paused = true;
        activity.finish();
    }
}
