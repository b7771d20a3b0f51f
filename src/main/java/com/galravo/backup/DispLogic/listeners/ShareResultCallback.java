/*
 * Handles the outcome of a MngAlbumUsersRequest for the AlbumsFragment. On success, dialog 3 is
 * dismissed and the returned users choose the dialog: no users gives a shared-successfully message
 * with OK, and any users are listed under the failed-phone-numbers title with a retry button.
 * Dialog 8372258 is then hidden and a new loader started. Errors request a shared-failed message
 * as dialog 22122016, cancellation shows dialog 3 again, and finishing dismisses it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.album.MngAlbumUsersRequest;

import java.util.Vector;

class ShareResultCallback implements ProtocolRequest.Callback<MngAlbumUsersRequest> {
    final ShareClickListener client;

    ShareResultCallback(ShareClickListener client) {
        this.client = client;
    }

    @Override
    public void onSuccess(MngAlbumUsersRequest task) {
        client.owner.onDialogDismissed(3);
        // Null or empty users count as full success; any entries are shown as the numbers that
        // failed.
        Vector users = task.getUsers();
        if (users == null || users.size() == 0) {
            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(221220162);
            dialogBuilder.setCancelable2(true);
            dialogBuilder.setCancelListener(new BackupCancelListener2(this));
            dialogBuilder.setNeutralResId(R.string.OK);
            dialogBuilder.setButtonClickListener(new BackupCancelListener(this));
            dialogBuilder.setMessageResId(R.string.album_shared_successfully);
            client.owner
                .requestDialog(dialogBuilder, 221220162);
        } else {
            // The raw ArrayAdapter shows each user through toString in a built-in one-line text
            // layout.
            ArrayAdapter adapter = new ArrayAdapter<>(client.owner.context,
                    android.R.layout.simple_expandable_list_item_1, users);

            View view = client.owner.layoutInflater.inflate(R.layout.layout_manage_users_failed_items, null);
            ListView lstView = (ListView) view.findViewById(R.id.manage_users_failed_items_listview);
            lstView.setAdapter(adapter);

            // The retry action sits on the layout's own button, since this builder sets no
            // buttons.
            view.findViewById(R.id.manage_users_failed_items_neutral_button).setOnClickListener(new RetryClickListener(this));

            CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(221220162);
            dialogBuilder.setCancelable2(true);
            dialogBuilder.setCancelListener(new CancelDialogListener(this));
            dialogBuilder.setTitleResId(R.string.share_failed_phone_numbers);
            dialogBuilder.setView(view);
            client.owner
                .requestDialog(dialogBuilder, 221220162);

        }
        // Runs after either dialog, so both success outcomes hide 8372258 and start a new loader.
        client.owner.hideDialog(8372258);

        client.owner.createLoader().start2();
    }

    @Override
    public void onError(MngAlbumUsersRequest task, Exception ex) {
        // Uses id 22122016, not the 221220162 of the success dialogs, and starts no reload.
        client.owner.onDialogDismissed(3);
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(22122016);
        dialogBuilder.setCancelable2(true);
        dialogBuilder.setCancelListener(new CancelListener(this));
        dialogBuilder.setNeutralResId(R.string.OK);
        dialogBuilder.setButtonClickListener(new DismissDialogListener(this));
        dialogBuilder.setMessageResId(R.string.album_shared_failed);
        client.owner
            .requestDialog(dialogBuilder, 22122016);
    }

    @Override
    public void onCancelled(MngAlbumUsersRequest protocolRequest) {
        client.owner.showDialogId(3);
    }

    @Override
    public void onFinished(MngAlbumUsersRequest protocolRequest) {
        client.owner.onDialogDismissed(3);
    }
}
