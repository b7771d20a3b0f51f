/*
 * Cancelling the album-load error dialog 8 closes it and finishes the AlbumsFragment, reached
 * through the AlbumsLoadCallback2 that created this listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

   final AlbumsLoadCallback2 outer;

   ErrorDialogCancelListener(AlbumsLoadCallback2 outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      outer.outer.closeDialog(8);
      outer.outer.finishFragment();
   }

}
