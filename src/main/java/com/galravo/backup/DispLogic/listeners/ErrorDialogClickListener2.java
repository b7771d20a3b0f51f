package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

/**
 * Closes error dialog 8 after a failed add-to-album, drops the selection if an adapter exists, and
 * forgets the action mode.
 */
class ErrorDialogClickListener2 implements DialogInterface.OnClickListener {
    final UploadListener uploadListener;

    ErrorDialogClickListener2(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        uploadListener.fragment.fragment.dismissDialog(8);
        if (uploadListener.fragment.fragment.selection != null) {
            uploadListener.fragment.fragment.selection.clearSelection();
            uploadListener.fragment.fragment.selection.setSelectionMode(false);
        }
        uploadListener.fragment.fragment.actionMode = null;
    }
}
