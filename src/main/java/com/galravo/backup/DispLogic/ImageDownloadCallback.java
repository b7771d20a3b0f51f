/*
 * Reacts to the end of an image download started from the cloud image viewer, after the base
 * listener has handled each event. In share mode, both completion and progress pass a share intent
 * built from sharedFiles to the activity's startShare. Otherwise a message dialog is added to host
 * under id 120118, reporting the item count on completion or the success and error counts on
 * progress.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;

import com.pelephone.cloud.R;
import com.galravo.backup.Protocol.request.Downloader;

class ImageDownloadCallback extends ShareFolderManager.DownloadProgressListener {
    final CloudImagesViewerActivity activity;

    ImageDownloadCallback(CloudImagesViewerActivity activity, Context context, int dialog, boolean shareMode) {
        super(context, dialog, shareMode);
        this.activity = activity;
    }

    @Override
    public void onDone(Downloader task, int items) {
        super.onDone(task, items);
        if (shareMode) {
            activity.startShare(ShareFolderManager.buildShareIntent(sharedFiles));
        } else {
            VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
            builder.setMessage(String.format(
                    (String) context.getResources().getText(R.string.My_Cloud_DIALOG_DOWNLOAD_SUCCESS_REPORT_MESSAGE),
                    items));
            host.addItem(120118, builder);
        }
    }

    @Override
    public void onProgress(Downloader task, int success, int errors) {
        super.onProgress(task, success, errors);
        if (shareMode) {
            activity.startShare(ShareFolderManager.buildShareIntent(sharedFiles));
        } else {
            VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
            // The partial-result text takes success and errors as its format arguments, in that
            // order.
            builder.setMessage(String.format(
                    (String) context.getResources().getText(R.string.My_Cloud_DIALOG_DOWNLOAD_UNSUCCESS_REPORT_MESSAGE),
                    success, errors));
            host.addItem(120118, builder);
        }
    }
}
