/*
 * Dialog button listener that finishes the media player activity on every click, whatever button
 * index it receives.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MediaPlayerOkListener implements DialogInterface.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerOkListener(MediaPlayerActivity mediaPlayerActivity) {
        this.activity = mediaPlayerActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
