package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class CloudImagesCancelListener2 implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    CloudImagesCancelListener2(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancel only hands the dialog to dismissDialog2; no value is reported through select.
     */
    public void onCancel(final DialogInterface dialog) {
        activity.dismissDialog2(dialog);
    }
}
