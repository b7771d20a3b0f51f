/*
 * Reacts to the outcome of an add-items-to-album request for the cloud files action mode. Success,
 * error and finish each dismiss dialog 3. On success, canSync and canScan are set to true and the
 * selection and action mode are dropped. On error, dialog 8 is raised, with its click and cancel
 * events handed to separate listeners.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.album.AddItemsToAlbumRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.devices.AppSettings;

class UploadListener implements ProtocolRequest.Callback<AddItemsToAlbumRequest> {
    final CloudFilesActionModeCallback fragment;

    UploadListener(CloudFilesActionModeCallback fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(AddItemsToAlbumRequest albumRequest) {
        fragment.fragment.dismissDialog(3);
        AppSettings.canSync.set(true);
        AppSettings.canScan.set(true);

        // The selection may not exist; when it does, it is emptied and taken out of selection
        // mode.
        if (fragment.fragment.selection != null) {
            fragment.fragment.selection.clearSelection();
            fragment.fragment.selection.setSelectionMode(false);
        }

        fragment.fragment.actionMode = null;
    }

    @Override
    public void onError(AddItemsToAlbumRequest albumsRequest, Exception e) {
        fragment.fragment.dismissDialog(3);

        VayoDialogFragment.VayoDialogBuilder b = new VayoDialogFragment.VayoDialogBuilder();
        b.setClickListener(new ErrorDialogClickListener2(this));
        b.setCancelListener(new ActionModeCancelListener(this));
        fragment.fragment.buildDialog(8, b);
    }

    @Override
    public void onCancelled(AddItemsToAlbumRequest albumsRequest) {
        fragment.fragment.showDialog(3);
    }

    @Override
    public void onFinished(AddItemsToAlbumRequest albumsRequest) {
        fragment.fragment.dismissDialog(3);

    }
}
