/*
 * When a dialog is cancelled, passes it to the owning client's showDialog and then ends that
 * client's current action mode, reached through the ShareResultCallback owner.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {

        final ShareResultCallback owner;

        CancelDialogListener(ShareResultCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            owner.client.owner.showDialog(dialog);
            owner.client.owner.finishActionMode(owner.client.owner.actionMode);
        }
    }
