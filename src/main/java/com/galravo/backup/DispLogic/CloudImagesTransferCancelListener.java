package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class CloudImagesTransferCancelListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    CloudImagesTransferCancelListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports 120114 first, then aborts the download task only if one exists.
     */
    public void onCancel(final DialogInterface dialog) {
        activity.select(120114);
        if (activity.downloadTask != null)
            activity.downloadTask.abort();
    }
}
