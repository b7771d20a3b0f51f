package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class GalleryDismissListener implements DialogInterface.OnCancelListener {

   final GalleryFragment.DialogHandler outer;

   GalleryDismissListener(GalleryFragment.DialogHandler outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Hides whichever gallery dialog is active, reading its id from the parent fragment at
      // cancel time.
      GalleryFragment fragment = outer.parent;
      fragment.hideDialog(fragment.activeDialogId);
   }

}
