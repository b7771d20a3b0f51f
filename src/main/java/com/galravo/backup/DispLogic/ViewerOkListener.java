/*
 * Click listener where every button passes 120113 to the cloud image viewer's select.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ViewerOkListener implements DialogInterface.OnClickListener {
    final CloudImagesViewerActivity activity;

    ViewerOkListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.select(120113);
    }
}
