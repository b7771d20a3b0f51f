/*
 * Dialog cancel handler for the delete confirmation that calls activity.select(120111); the
 * confirm listener passes the same id to removeItem whenever a button is clicked.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

/**
 * Cancelling the delete confirmation deletes nothing and reports the dialog as closed.
 */
class CloudImagesCancelListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    CloudImagesCancelListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.select(120111);
    }
}
