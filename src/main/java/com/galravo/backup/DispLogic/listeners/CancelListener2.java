/*
 * Forwards cancellation of a dialog to the albums fragment, asking it to cancel the dialog with
 * one fixed numeric id.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class CancelListener2 implements DialogInterface.OnCancelListener {
    CancelListener2(AlbumsFragment albumsFragment) {
        this.albumsFragment = albumsFragment;
    }

    final AlbumsFragment albumsFragment;

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        this.albumsFragment.cancelDialog(1711201625);
    }
}
