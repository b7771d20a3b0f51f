/*
 * Cancel handler whose onCancel does nothing, so a cancel leaves the viewer activity, its image
 * list and any running delete request as they are.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

/**
 * The in-progress delete dialog is not cancelable; a cancel changes nothing.
 */
class CloudImagesNoopCancelListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    CloudImagesNoopCancelListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
    }
}
