package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class CloudImagesDeleteDialogListener implements DialogInterface.OnClickListener {
    final CloudImagesViewerActivity activity;

    CloudImagesDeleteDialogListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Positive saves the current item to share it as a file and negative shares it as a link; any other button
     * does neither, but the dialog is dismissed in every case.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.saveToFile(activity.buildSelection(activity.currentIndex),
                        !activity.currentIsFiles, true);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                activity.startDownload();
                break;
        }

        activity.dismissDialog2(dialog);
    }
}
