/*
 * Any button click on the dialog, whichever button it is, makes the restore fragment handle dialog
 * id 50111, the same as cancelling it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ContactsDialogClickListener implements DialogInterface.OnClickListener {

        final RestoreContentFragment fragment;

        ContactsDialogClickListener(RestoreContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.handleDialog(50111);
        }
    }
