/*
 * Handles the result of a CreateShareRequest for an AlbumsFragment. On success it builds a
 * plain-text send intent from the returned links and opens a chooser, falling back to dialog
 * 1711201625 if that fails. Dialog 17112016 is the progress dialog: onCancelled builds it with a
 * cancel listener that aborts the request, and onSuccess, onError and onFinished each dismiss it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Intent;
import android.text.TextUtils;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.album.CreateShareRequest;

import java.util.Vector;
import java.util.logging.Level;

class ShareCallback implements ProtocolRequest.Callback<CreateShareRequest> {

    final AlbumsFragment owner;

    ShareCallback(AlbumsFragment albumsFragment) {
        owner = albumsFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(CreateShareRequest request) {
        // The progress dialog is dismissed before the attach check, so it closes even when the
        // fragment has gone.
        owner.dismissDialog(17112016);
        if (!owner.isAttached()) return;
        try {
            Vector<String> lst = request.getLinks();
            // With no link list the method returns early, leaving the album selection as it was.
            if (lst == null) return;
            String links = "";
            // Each link ends with a newline; for example, links A and B give "A\nB\n".
            for (int i = 0; i < lst.size(); i++) {
                links += (lst.get(i) + "\n");
            }
            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            // A null or empty request message is replaced by the default share message resource.
            // Either way the links follow on a new line.
            if (TextUtils.isEmpty(request.getMessage())) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, owner
                        .getResources().getText(
                                R.string.My_Albums_Share_message)
                        + "\n" + links);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, request.getMessage()
                        + "\n" + links);
            }
            sendIntent.setType("text/plain");
            owner.startActivity(Intent.createChooser(sendIntent, owner
                    .getResources().getText(
                            R.string.My_Cloud_Share_chooser_title)));
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.WARNING,
                    "Unable to share items ", ex);
            owner.buildDialog(1711201625, new VayoDialogFragment.VayoDialogBuilder()
                    .setMessage(
                            owner.getText(
                                    R.string.My_Cloud_DIALOG_MESSAGE_UNABLE_TO_SHARE_ITEMS)
                    )
            );
        }
        owner.albumSelection.clearSelection();
    }

    @Override
    public void onCancelled(CreateShareRequest request) {
        owner.buildDialog(
                new CustomDialog.Builder(17112016)
                        .setMessageResId(
                                R.string.My_Cloud_DIALOG_ITEMS_SHARE_PREPARE_MESSAGE)
                        .setCancelListener(new ShareCancelListener(this, request))
                , 17112016
        );
    }

    @Override
    public void onError(CreateShareRequest request, Exception error) {
        // Unlike onSuccess, a detached owner returns here before the progress dialog is dismissed.
        if (!owner.isAttached()) return;
        owner.dismissDialog(17112016);
        owner.showDialog(1711201625);
    }

    @Override
    public void onFinished(CreateShareRequest request) {
        owner.dismissDialog(17112016);
    }

}
