package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ConfirmClickListener4 implements DialogInterface.OnClickListener {
    final AlbumsActionModeCallback owner;

    ConfirmClickListener4(AlbumsActionModeCallback owner) {
        this.owner = owner;
    }

    /**
     * Positive opens dialog 8372258 and negative shares the selected album as a link; every click ends with
     * onDialogDone.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                owner.outer.showDialog(8372258);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                owner.outer.sendSelectedAlbums();
                break;
        }

        owner.outer.onDialogDone(dialog);
    }
}
