/*
 * Cancels the Downloader it was built with on any dialog button click, whichever button it is; the
 * owner is only stored.
 */
package com.galravo.backup.DispLogic;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.request.Downloader;

class ClickCallbackListener implements DialogInterface.OnClickListener {

    final Downloader callback;
    final ShareFolderManager.DownloadProgressListener owner;

    ClickCallbackListener(ShareFolderManager.DownloadProgressListener owner, Downloader callback) {
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button cancels the download.
        callback.cancel();
    }

}
