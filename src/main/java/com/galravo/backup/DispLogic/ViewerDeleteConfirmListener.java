/*
 * On the positive button, saves the selection built from the current index to file, passing the
 * inverse of currentIsFiles and false. Every button then removes the item with id 120116.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

class ViewerDeleteConfirmListener implements DialogInterface.OnClickListener {
    final CloudImagesViewerActivity activity;

    ViewerDeleteConfirmListener(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            activity.saveToFile(
                    activity.buildSelection(activity.currentIndex),
                    !activity.currentIsFiles,
                    false
            );
        }
        activity.removeItem(120116);
    }
}
