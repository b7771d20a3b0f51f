/*
 * Cancels the Downloader it was built with whenever its dialog is cancelled, for example by the
 * back key; the owner is only stored.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.request.Downloader;

class CancelCallbackListener implements DialogInterface.OnCancelListener {

    final Downloader callback;
    final ShareFolderManager.DownloadProgressListener owner;

    CancelCallbackListener(ShareFolderManager.DownloadProgressListener owner, Downloader callback) {
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The Downloader passed in must be non-null, or this throws.
        callback.cancel();
    }

}
