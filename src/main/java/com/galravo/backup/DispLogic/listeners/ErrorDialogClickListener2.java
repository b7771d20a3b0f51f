package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

/**
 * Closes error dialog 8 after a failed add-to-album, drops the selection if an adapter exists, and
 * forgets the pending request.
 */
class ErrorDialogClickListener2 implements DialogInterface.OnClickListener {
    final UploadListener uploadListener;

    ErrorDialogClickListener2(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        uploadListener.fragment.host.dismissDialog(8);
        if (uploadListener.fragment.host.selectionAdapter != null) {
            uploadListener.fragment.host.selectionAdapter.clearSelection();
            uploadListener.fragment.host.selectionAdapter.setSelectionMode(false);
        }
        uploadListener.fragment.host.pendingRequest = null;
    }
}
