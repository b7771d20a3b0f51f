/*
 * Handles the media player's dialog buttons: each press first calls select with a fixed code, then
 * the positive button shows the image at the activity's media URI and any other button closes the
 * activity.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class MediaPlayerDialogClickListener implements DialogInterface.OnClickListener {
    final MediaPlayerActivity activity;

    MediaPlayerDialogClickListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.select(150111);
        // -1 is DialogInterface.BUTTON_POSITIVE; negative, neutral and list-item clicks all take
        // the finish branch.
        if (which == -1) {
            activity.showImage(activity.mediaUri);
        } else {
            activity.finish();
        }
    }
}
