/*
 * Cancel listener that passes 120113 to the cloud image viewer's select.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ViewerCancelListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    ViewerCancelListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.select(120113);
    }
}
