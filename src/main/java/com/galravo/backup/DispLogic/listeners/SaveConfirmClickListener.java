package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class SaveConfirmClickListener implements DialogInterface.OnClickListener {

    final int itemCount;
    final ActionModeCallback2 owner;

    SaveConfirmClickListener (ActionModeCallback2 owner, int itemCount) {
        this.owner = owner;
        this.itemCount = itemCount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed for every button, including Close. Files are saved only on the
        // positive button and only when more than one item was selected.
        owner.fragment.hideDialog(100127);
        if (itemCount > 1 && which == DialogInterface.BUTTON_POSITIVE)
            owner.fragment.saveFiles(owner.fragment.selection.getData(), !owner.fragment.getExitGuard(), false);
    }
}
