/*
 * Cancel listener that removes the item with id 120118, ignoring any exception the removal throws.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ViewerRetryCancelListener implements DialogInterface.OnCancelListener {
    final CloudImagesViewerActivity activity;

    ViewerRetryCancelListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            activity.removeItem(120118);
        } catch (Exception ignore) {}
    }
}
