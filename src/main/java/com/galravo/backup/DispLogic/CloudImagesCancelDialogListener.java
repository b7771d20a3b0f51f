package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class CloudImagesCancelDialogListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    CloudImagesCancelDialogListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports 120115, the same value CloudImagesDialogClickListener sends for any button.
     */
    public void onCancel(final DialogInterface dialog) {
        activity.select(120115);
    }
}
