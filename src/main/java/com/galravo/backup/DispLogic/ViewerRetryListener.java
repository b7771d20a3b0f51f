/*
 * Click listener where every button removes the item with id 120118, ignoring any exception the
 * removal throws.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ViewerRetryListener implements DialogInterface.OnClickListener {
    final CloudImagesViewerActivity activity;

    ViewerRetryListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.removeItem(120118);
        } catch (Exception ignore) {}
    }
}
