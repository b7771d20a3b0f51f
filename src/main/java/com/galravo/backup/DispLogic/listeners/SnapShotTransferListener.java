/*
 * Wraps the shared download progress listener for the preview activity. Progress and stored-item
 * events pass to the base class only while the activity is attached; otherwise they cancel the
 * download. When the download is done and the activity is still attached, the base class handles
 * completion and the downloaded file is then opened with the saved context and snapshot item.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.ShareFolderManager;
import com.galravo.backup.Protocol.request.Downloader;

import java.io.File;

class SnapShotTransferListener extends ShareFolderManager.DownloadProgressListener
{
    final AbstractPreviewActivity owner;
    /**
     * Kept apart from the context handed to the base class; only this one is used to open the
     * finished file.
     */
    final Context context2;
    final File file;
    final SnapShotItem2 snapShot;

    SnapShotTransferListener(AbstractPreviewActivity owner,
                             Context context1, int requestId, boolean shareMode, boolean previewMode,
                             Context context2, File file, SnapShotItem2 snapShot) {
        super(context1, requestId, shareMode, previewMode);
        this.owner = owner;
        this.context2 = context2;
        this.file = file;
        this.snapShot = snapShot;
    }

    @Override
    public void onItemProgress(Downloader downloader, SnapShotItem2 snapItem, long bytesLoaded) {
        // A detached activity stops the transfer at the next progress event instead of letting it
        // run to the end.
        if(!owner.isAttached()) {
            downloader.cancel();
            return;
        }
        super.onItemProgress(downloader, snapItem, bytesLoaded);
    }

    @Override
    public void onItemStored(Downloader downloader, SnapShotItem2 snapItem, File file) {
        if(!owner.isAttached()) {
            downloader.cancel();
            return;
        }
        super.onItemStored(downloader, snapItem, file);
    }

    @Override
    public void onDone(Downloader downloader, int complete) {
        // Unlike the item callbacks, a detached activity here cancels nothing; the base completion
        // step and the file open are both skipped.
        if(!owner.isAttached()) {
            return;
        }
        super.onDone(downloader, complete);
        AbstractPreviewActivity.openFile(context2, file, snapShot);
    }
}
