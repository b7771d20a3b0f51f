/*
 * Cancel listener that removes the item with id 120116 from the cloud image viewer.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ViewerDismissCancelListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    ViewerDismissCancelListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeItem(120116);
    }
}
