/*
 * Handles the outcome of a cloud delete request for the image at one fixed pager position. Every
 * callback except onCancelled first calls activity.removeItem(120112); a failed response or an
 * error then calls activity.isSelected(120113). On success the item at that position leaves the
 * static CloudImagesViewerActivity.imageItems list, its id goes to addDeletedId, and the activity
 * either finishes or refreshes its pager adapter.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.Protocol.request.DeleteItemsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;

/**
 * A deleted image is reported in the result intent and its page removed; the viewer closes when
 * no page is left. A failure shows the delete error dialog.
 */
class CloudImagesDeleteCallback implements ProtocolRequest.Callback<DeleteItemsRequest> {
    final CloudImagesViewerActivity activity;
    /**
     * Index into imageItems taken when the request was built; onSuccess removes at this index
     * without checking which item is now there.
     */
    final int position;

    CloudImagesDeleteCallback(CloudImagesViewerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(DeleteItemsRequest request) {
        activity.removeItem(120112);
        if (!request.isSuccess()) {
            activity.isSelected(120113);
            return;
        }
        SnapShotItem2 item = CloudImagesViewerActivity.imageItems.remove(position);
        activity.addDeletedId(item.getId());
        if (CloudImagesViewerActivity.imageItems.isEmpty()) {
            activity.finish();
        } else if (activity.pagerAdapter != null) {
            activity.pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(DeleteItemsRequest request, Exception exception) {
        activity.removeItem(120112);
        activity.isSelected(120113);
    }

    /**
     * Called as the request starts: the in-progress dialog shows meanwhile.
     */
    @Override
    public void onCancelled(DeleteItemsRequest request) {
        // Passes 120112 to isSelected, the same id the other three callbacks pass to removeItem.
        activity.isSelected(120112);
    }

    /**
     * Called when the request was aborted.
     */
    @Override
    public void onFinished(DeleteItemsRequest request) {
        activity.removeItem(120112);
    }
}
