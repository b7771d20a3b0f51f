/*
 * Any button on the album-load error dialog 8 closes it and finishes the AlbumsFragment, the same
 * as cancelling it.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

   final AlbumsLoadCallback2 outer;

   ErrorDialogClickListener(AlbumsLoadCallback2 outer) {
      this.outer = outer;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      outer.outer.closeDialog(8);
      outer.outer.finishFragment();
   }

}
