/*
 * Handles the outcome of a request that deletes album items, on the fragment reached through the
 * owning delete click listener. When the request finishes or fails, progress dialog 3 is hidden;
 * when it is cancelled, the same dialog is shown. Only a successful request changes state: the
 * scan flag is set, the action mode ends, the items are reloaded and the dialog captured at
 * construction is dismissed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.album.DeleteAlbumItemsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.devices.AppSettings;

/**
 * Holds the dialog so that it can be dismissed only after the deletion succeeds; an error leaves
 * it open.
 */
class ApplyResultCallback implements ProtocolRequest.Callback<DeleteAlbumItemsRequest> {
    final DeleteClickListener owner;
    final DialogInterface dialog;

    ApplyResultCallback(DeleteClickListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(DeleteAlbumItemsRequest request) {
        // onFinished and onError both hide progress dialog 3, so the dialog is hidden whichever
        // way the request ends without being cancelled.
        owner.owner.fragment.hideProgressDialog(3);
    }

    @Override
    public void onError(DeleteAlbumItemsRequest request, Exception ex) {
    	owner.owner.fragment.hideProgressDialog(3);
    }

    @Override
    public void onCancelled(DeleteAlbumItemsRequest request) {
    	owner.owner.fragment.showProgressDialog(3);
    }

    @Override
    public void onSuccess(DeleteAlbumItemsRequest request) {
        // On success the scan flag is set, the action mode ends and the fragment's items are
        // reloaded. After that, the dialog passed in is dismissed.
        AppSettings.canScan.set( true );
        owner.owner.fragment.finishActionMode(owner.owner.fragment.actionMode);
        owner.owner.fragment.reloadItems(true,false);
        owner.owner.fragment.dismissDialog(dialog);
    }
}
