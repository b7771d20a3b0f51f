/*
 * Any button on the dialog removes dialog 20111 and finishes the MediaBackupFragment. The button
 * index is not checked, so every choice closes the screen.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    final MediaBackupFragment dialog;

    DismissClickListener2(MediaBackupFragment fragment) {
        dialog = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.removeDialog(20111);
        dialog.finishFragment();
    }
}
