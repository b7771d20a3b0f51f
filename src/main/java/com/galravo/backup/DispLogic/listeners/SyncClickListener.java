/*
 * Confirms deletion of the selected items in OptionsFragment. Only the positive button starts a
 * DeleteItemsRequest, with the id of the folder at the top of history (an empty id at the root)
 * and the selection's data. RemoteDeleteCallback handles the outcome.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

import com.galravo.backup.Protocol.request.DeleteItemsRequest;

class SyncClickListener implements DialogInterface.OnClickListener {

    final OptionsFragment fragment;

    SyncClickListener(final OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog 100111 is closed for every button, before the switch.
        fragment.hideDialog(100111);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                new DeleteItemsRequest(
                        new RemoteDeleteCallback(this),
                        fragment.history.peek() == null ? "" : fragment.history.peek().getId(),
                        fragment.selection.getData()).start2();
                break;
        }
    }
}
