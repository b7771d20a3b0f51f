/*
 * Applies the result of deleting selected snapshot items to OptionsFragment. It updates the
 * selection and item count, drops cached pages of the folder, then reloads the folder, moves to
 * the parent folder or closes the screen. A partial failure shows dialog 100113 with the deleted
 * and failed counts, which ConfirmRetryListener closes. A cancel shows progress dialog 100112
 * again.
 */
package com.galravo.backup.DispLogic.listeners;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.AppData.SnapShot.SnapshotCache;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.ThumbnailCache;
import com.galravo.backup.Protocol.request.DeleteItemsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.devices.AppSettings;

/**
 * Handles the DeleteItemsRequest started by SyncClickListener. Dialog 100112 is closed on every end
 * path.
 */
class RemoteDeleteCallback implements ProtocolRequest.Callback<DeleteItemsRequest> {

    final SyncClickListener owner;

    RemoteDeleteCallback(final SyncClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final DeleteItemsRequest request) {
        owner.fragment.hideDialog(100112);
        owner.fragment.selection.removeItems(request.getFailedItems());
        AppSettings.canScan.set(true);
        // Subtracts only the items actually deleted: with itemCount 20, 5 requested and 2 failed,
        // the count becomes 20 - (5 - 2) = 17.
        owner.fragment.updateItemCount(owner.fragment.itemCount - (request.getItemCount() - request.getFailedItems().size()));
        try {
            SnapShotItem2 sit = owner.fragment.history.peek();
            // Clears the cached pages of the current folder, or of the snapshot root when history
            // is empty. Any failure here is ignored, so the rest still runs.
            SnapshotCache.getInstance(owner.fragment.getActivity()).deleteAllPages(owner.fragment.snapShot.getSnapshotId(), sit != null ? sit.getId() : null);
        } catch (Exception e) {
            //ignore
        }
        // True when the snapshot map is complete and the grid shows every position from first to
        // last; in that case the current folder is simply reloaded.
        boolean isTopItem = owner.fragment.snapShotMap.isComplete() && owner.fragment.gridView.getFirstVisiblePosition() == 0 && owner.fragment.gridView.getLastVisiblePosition() >= owner.fragment.gridView.getCount() - 1;
        if (request.isSuccess()) {
            owner.fragment.selection.clearSelection();
            owner.fragment.selection.setSelectionMode(false);
            if (isTopItem) {
                owner.fragment.loadHistoryItem(owner.fragment.snapShot, owner.fragment.history.peek(), true, true);
            } else {
                // The folder is left only when nothing stays selected. At the root, stale
                // thumbnails are cleared for a mobile snapshot and the fragment finishes; in a
                // subfolder, history is popped and the parent is loaded.
                if (owner.fragment.selection.getCountByKind((SnapShotItem2.ItemType) null) < 1) {
                    try {
                        if (!owner.fragment.history.hasPrevious()) {
                            // в корне
                            if (owner.fragment.snapShot.getType() == SnapShot.SnapShotType.MOBILE)
                                ThumbnailCache.getInstance().deleteStaleFiles(owner.fragment.getActivity());
                            owner.fragment.finishFragment();
                        } else {
                            // в папке
                            SnapShotItem2 sit = owner.fragment.history.peekPrevious();
                            owner.fragment.history.pop();
                            owner.fragment.loadHistoryItem(owner.fragment.snapShot, sit, true, true);
                        }
                    } catch (Exception e1) {
                        //OK
                    }
                }
            }
        } else {
            VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
            // Fills the message with the deleted and failed counts; for 5 requested and 2 failed
            // these are "3" and "2".
            builder.setMessage(String.format(
                    owner.fragment.getResources().getString(R.string.My_Cloud_DIALOG_ITEMS_DELETE_ERROR_MESSAGE),
                    String.valueOf(request.getItemCount() - request.getFailedItems().size()),
                    String.valueOf(request.getFailedItems().size())
            ));
            // isTopItem becomes the retry flag, so confirming reloads the folder only when the
            // whole grid was visible.
            builder.setClickListener(new ConfirmRetryListener(this, isTopItem));
            owner.fragment.showStateDialog(100113, builder);
        }
    }

    @Override
    public void onCancelled(final DeleteItemsRequest request) {
        owner.fragment.showDialog(100112);
    }

    @Override
    public void onError(final DeleteItemsRequest request, final Exception ex) {
        owner.fragment.hideDialog(100112);
        // On error the fragment leaves selection mode and refreshes its action menu before showing
        // dialog 100113 with no custom message.
        owner.fragment.selection.setSelectionMode(false);
        owner.fragment.updateActionMenu();
        owner.fragment.showDialog(100113);
    }

    @Override
    public void onFinished(final DeleteItemsRequest request) {
        owner.fragment.hideDialog(100112);
    }
}
