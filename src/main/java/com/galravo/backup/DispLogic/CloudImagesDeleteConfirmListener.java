/*
 * Click handler for the delete confirmation: any button first calls activity.removeItem(120111),
 * and only the positive button goes on to start a DeleteItemsRequest for the pager's current page,
 * carrying a callback bound to that page index, the parent id and the selection from
 * buildSelection.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.request.DeleteItemsRequest;

/**
 * Positive deletes the image on the current page from the cloud; every button closes the
 * confirmation.
 */
class CloudImagesDeleteConfirmListener implements DialogInterface.OnClickListener {
    final CloudImagesViewerActivity activity;

    CloudImagesDeleteConfirmListener(final CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.removeItem(120111);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // With no pager the index is -1 and the method returns before any request is built,
            // though activity.currentIndex is still overwritten.
            activity.currentIndex = activity.pager != null ? activity.pager.getCurrentItem() : -1;
            if (activity.currentIndex == -1) return;
            // A null parentId is sent as an empty string.
            new DeleteItemsRequest(new CloudImagesDeleteCallback(activity, activity.currentIndex),
                    activity.parentId == null ? "" : activity.parentId,
                    activity.buildSelection(activity.currentIndex)).start2();
        }
    }
}
