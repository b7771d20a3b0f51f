/*
 * When the dialog is cancelled, tells OptionsFragment to hide dialog 100120; nothing else changes.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class ActionCancelListener implements DialogInterface.OnCancelListener {

   final OptionsFragment outer;

   ActionCancelListener(OptionsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      outer.hideDialog(100120);
   }

}
