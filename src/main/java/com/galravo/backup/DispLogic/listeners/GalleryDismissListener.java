/*
 * Although registered as a cancel listener, it only hides OptionsFragment's dialog 21112016,
 * reaching the fragment through the enclosing ItemLoadCallback's outer field.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;

class GalleryDismissListener implements DialogInterface.OnCancelListener {

   final OptionsFragment.ItemLoadCallback outer;

   GalleryDismissListener(OptionsFragment.ItemLoadCallback outer) {
      this.outer = outer;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      // Hides the empty-album dialog.
      OptionsFragment fragment = outer.outer;
      fragment.hideDialog(21112016);
   }

}
