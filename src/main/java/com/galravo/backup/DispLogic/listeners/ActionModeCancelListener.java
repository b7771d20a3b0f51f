/*
 * Handles cancelling a dialog owned by the fragment reached through the UploadListener. It removes
 * dialog 8, clears the adapter's selection and leaves selection mode when an adapter exists, then
 * drops the action mode reference.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ActionModeCancelListener implements DialogInterface.OnCancelListener {
    final UploadListener owner;

    ActionModeCancelListener(UploadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.fragment.fragment.removeDialog(8);
        if(owner.fragment.fragment.selection != null) {
            owner.fragment.fragment.selection.clearSelection();
            owner.fragment.fragment.selection.setSelectionMode( false );
        }
        owner.fragment.fragment.actionMode = null;
    }
}
