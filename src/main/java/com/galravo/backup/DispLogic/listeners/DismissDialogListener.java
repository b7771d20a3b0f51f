/*
 * Any click on the dialog hands that dialog to the client's showDialog, reached through the
 * ShareResultCallback owner; which button was clicked is not checked.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

        final ShareResultCallback owner;

        DismissDialogListener(ShareResultCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            owner.client.owner.showDialog(dialog);
        }
    }
