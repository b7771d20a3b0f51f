/*
 * Cancelling the share-failed dialog 22122016 passes the dialog to the AlbumsFragment's
 * onDialogCanceled, reached through ShareResultCallback and its ShareClickListener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final ShareResultCallback callback;

    CancelListener(ShareResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.client.owner.onDialogCanceled(dialog);
    }
}
