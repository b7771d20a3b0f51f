package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class CloudImagesDialogClickListener implements DialogInterface.OnClickListener {
    final CloudImagesViewerActivity activity;

    CloudImagesDialogClickListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * which is ignored, so every button reports 120115.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.select(120115);
    }
}
