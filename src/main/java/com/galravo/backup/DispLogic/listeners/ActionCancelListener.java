package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ActionCancelListener implements DialogInterface.OnCancelListener {

   final GalleryFragment outer;

   ActionCancelListener(GalleryFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Cancelling only hides dialog 100120; nothing else is changed.
      outer.hideDialog(100120);
   }

}
