/*
 * Cancelling the attached dialog makes the restore fragment handle dialog id 50111, the same id
 * the contacts click listener passes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ContactsCancelListener implements DialogInterface.OnCancelListener {

        final RestoreContentFragment fragment;

        ContactsCancelListener(RestoreContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            fragment.handleDialog(50111);
        }
    }
