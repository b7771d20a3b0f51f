package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

/**
 * On cancel, passes the dialog to albums.showDialog, then ends the albums action mode.
 */
class CancelDialogListener implements DialogInterface.OnCancelListener {

        final ShareResultCallback owner;

        CancelDialogListener(ShareResultCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            owner.fragment.albums.showDialog(dialog);
            owner.fragment.albums.finishActionMode(owner.fragment.albums.actionMode);
        }
    }
