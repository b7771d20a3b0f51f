package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener{
    final AbstractPreviewActivity owner;

    ConfirmDialogClickListener(AbstractPreviewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button shares a link; the positive button downloads the selection to share the files. The
        // dialog is closed after any button, including a neutral one.
        switch (which){
            case DialogInterface.BUTTON_NEGATIVE:
                owner.startShareTask();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                owner.saveFiles(owner.selection.getData(),!owner.getExitGuard(),true);
                break;
            default: //Do nothing
        }
        owner.closeDialog( dialog );
    }
}
