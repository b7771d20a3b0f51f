/*
 * Handles the result of a request that creates a share link for a preview activity. On success it
 * builds a plain-text send intent holding a message and the link, and opens a chooser. A failure
 * to launch the chooser is logged and shown in dialog 100115. The success, error and finish paths
 * clear host.shareTask, and success also ends selection mode.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Intent;
import android.text.TextUtils;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.request.ShareCreateRequest;

import java.util.logging.Level;

class ShareCallback2 implements ProtocolRequest.Callback<ShareCreateRequest> {
    final AbstractPreviewActivity host;


    ShareCallback2(AbstractPreviewActivity host) {
        this.host = host;
    }

    @Override
    public void onSuccess(ShareCreateRequest paramShareCreateRequest) {
        this.host.dismissDialog(100114);
        // A detached host returns right after dismissal, leaving the selection as it is.
        if (!this.host.isAttached())
            return;
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_SEND);
            // An empty or null message is replaced by the default share string. A message "Look"
            // with link L gives the text "Look", a newline, then L.
            if (TextUtils.isEmpty(paramShareCreateRequest.getMessage()))
                intent.putExtra(Intent.EXTRA_TEXT, (this.host.getResources().getText(R.string.My_Cloud_Share_message) + "\n" + paramShareCreateRequest.getLink()));
            else
                intent.putExtra(Intent.EXTRA_TEXT, (paramShareCreateRequest.getMessage() + "\n" + paramShareCreateRequest.getLink()));
            intent.setType("text/plain");
            this.host.startActivity(Intent.createChooser(intent, this.host.getResources().getText(R.string.My_Cloud_Share_chooser_title)));
        } catch (Exception exception) {
            // Any exception while building or starting the chooser is logged, and a dialog with
            // the unable-to-share message is built.
            AppLog.logWithThrowable(Level.WARNING, "Unable to share items ", exception);
            VayoDialogFragment.VayoDialogBuilder builder = new VayoDialogFragment.VayoDialogBuilder();
            builder.setMessage(this.host.getText(R.string.My_Cloud_DIALOG_MESSAGE_UNABLE_TO_SHARE_ITEMS));
            this.host.buildDialog(100115, builder);
        }
        // Runs whether or not the chooser opened.
        this.host.selection.clearSelection();
        this.host.selection.setSelectionMode(false);
        host.shareTask = null;
    }

    @Override
    public void onCancelled(ShareCreateRequest paramShareCreateRequest) {
        host.showDialog(100114);
    }

    @Override
    public void onError(ShareCreateRequest paramShareCreateRequest, Exception paramException) {
        // A detached host skips the dialogs and keeps its shareTask.
        if (!host.isAttached())
            return;
        host.dismissDialog(100114);
        host.showDialog(100115);
        host.shareTask = null;
    }

    @Override
    public void onFinished(ShareCreateRequest paramShareCreateRequest) {
        host.dismissDialog(100114);
        host.shareTask = null;
    }
}
