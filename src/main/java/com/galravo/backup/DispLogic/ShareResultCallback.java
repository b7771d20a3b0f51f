/*
 * Completes a share-link request for the cloud image viewer. On success it removes the item with
 * id 120114, builds a plain-text share intent from the request's message and link, and opens a
 * chooser. An error removes the same item, passes 120115 to isSelected and clears downloadTask.
 * Finishing removes the item and clears downloadTask. Cancelling only passes 120114 to isSelected.
 */
package com.galravo.backup.DispLogic;

import android.content.Intent;
import android.text.TextUtils;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.ShareCreateRequest;

import java.util.logging.Level;

class ShareResultCallback implements ProtocolRequest.Callback<ShareCreateRequest> {
    final CloudImagesViewerActivity activity;

    ShareResultCallback(CloudImagesViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ShareCreateRequest request) {
        activity.removeItem(120114);
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // An empty or null message falls back to the default share text, so the body is always
            // some text, a newline and the link.
            if (TextUtils.isEmpty(request.getMessage())) {
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getResources().getText(R.string.My_Cloud_Share_message) + "\n"
                                + request.getLink());
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, request.getMessage() + "\n"
                        + request.getLink());
            }
            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent,
                    activity.getResources().getText(R.string.My_Cloud_Share_chooser_title)));
        } catch (Exception e) {
            // If building or launching the chooser throws, the failure is logged and an
            // unable-to-share dialog is added under id 120115.
            AppLog.logWithThrowable(Level.WARNING, "Unable to share items ", e);
            VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
            builder.setMessage(activity.getText(R.string.My_Cloud_DIALOG_MESSAGE_UNABLE_TO_SHARE_ITEMS));
            activity.addItem(120115, builder);
        }
        // downloadTask is cleared whether or not the chooser opened.
        activity.downloadTask = null;
    }

    @Override
    public void onCancelled(ShareCreateRequest request) {
        activity.isSelected(120114);
    }

    @Override
    public void onError(ShareCreateRequest request, Exception ex) {
        activity.removeItem(120114);
        activity.isSelected(120115);
        activity.downloadTask = null;
    }

    @Override
    public void onFinished(ShareCreateRequest request) {
        activity.removeItem(120114);
        activity.downloadTask = null;
    }
}
