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
        // State 100111 is set for every button, before the switch.
        fragment.setViewState(100111);
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only positive deletes the checked items. A null folderId is sent as an empty
                // string.
                new DeleteItemsRequest(
                        new RemoteDeleteCallback(this),
                        fragment.folderId == null ? "" : fragment.folderId,
                        fragment.adapter.getCheckedItems()).execute();
                break;
        }
    }
}
