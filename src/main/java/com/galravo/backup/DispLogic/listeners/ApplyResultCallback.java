package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.request.album.DeleteAlbumItemsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.devices.AppSettings;

/**
 * Callback for deleting album items. Progress dialog 3 shows on start and hides on complete or
 * failure.
 */
class ApplyResultCallback implements ProtocolRequest.Callback<DeleteAlbumItemsRequest> {
    final DeleteClickListener owner;
    final DialogInterface dialog;

    ApplyResultCallback(DeleteClickListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(DeleteAlbumItemsRequest request) {
        owner.owner.fragment.hideProgressDialog(3);
    }

    @Override
    public void onFailure(DeleteAlbumItemsRequest request, Exception ex) {
    	owner.owner.fragment.hideProgressDialog(3);
    }

    @Override
    public void onStart(DeleteAlbumItemsRequest request) {
    	owner.owner.fragment.showProgressDialog(3);
    }

    @Override
    public void onSuccess(DeleteAlbumItemsRequest request) {
        // On success the scan flag is set, and the fragment's items are refreshed and then
        // reloaded. After that, the dialog passed in is dismissed.
        AppSettings.canScan.set( true );
        owner.owner.fragment.refreshItems(owner.owner.fragment.actionMode);
        owner.owner.fragment.reloadItems(true,false);
        owner.owner.fragment.dismissDialog(dialog);
    }
}
