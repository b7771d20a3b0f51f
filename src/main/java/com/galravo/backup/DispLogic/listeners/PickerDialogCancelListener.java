/*
 * Cancelling OptionsFragment's month-and-year picker dialog 100119 only hides it, leaving the
 * snapshot filter as it was.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class PickerDialogCancelListener implements DialogInterface.OnCancelListener {

   final OptionsFragment outer;

   PickerDialogCancelListener(OptionsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialogInterface) {
      outer.hideDialog(100119);
   }

}
