/*
 * Cancelling the dialog dismisses dialog 8 and then finishes the fragment reached through the
 * delete callback's owner chain, so the user leaves that screen.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class NavigationCancelListener implements DialogInterface.OnCancelListener {
    final DeleteTaskCallback callback;

    NavigationCancelListener(DeleteTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        callback.owner.callback.outer.dismissDialog(8);
        callback.owner.callback.outer.finishFragment();
    }
}
