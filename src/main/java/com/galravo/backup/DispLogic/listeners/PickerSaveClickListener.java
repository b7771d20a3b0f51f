/*
 * Applies the month and year chosen in OptionsFragment's dialog 100119 to the fragment's
 * snapShotInfo filter and reloads the current history entry. Only the positive button changes
 * anything, and every button then hides the dialog. The filter is created on first use with a
 * content-type mask, month and year attributes are then removed or set from the pickers' values,
 * and loadHistoryItem is called with the top history entry.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.DialogInterface;
import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.AttributeSet2;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.utils.ui.NPicker.CustomNumberPicker;

class PickerSaveClickListener implements DialogInterface.OnClickListener {

   final OptionsFragment outer;

   PickerSaveClickListener(OptionsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
         VayoDialogFragment fragment = outer.findDialog(100119);
         if (fragment != null) {
            View v = fragment.getDialogView();
            if (v != null) {
               CustomNumberPicker monthPicker = (CustomNumberPicker) v.findViewById(R.id.customnumberpicker_month);
               CustomNumberPicker yearPicker = (CustomNumberPicker) v.findViewById(R.id.customnumberpicker_year);
               // A new filter starts with a ContentTypeMask attribute before any date attributes
               // are added.
               if (outer.snapShotInfo == null) {
                  outer.snapShotInfo = new AttributeSet2();
                  outer.snapShotInfo.addAttribute(new AttributeSet2.ContentTypeMask());
               }
               // without a date filter the month and year attributes are dropped
               if (fragment.isDialogShown()) {
                  outer.snapShotInfo.removeAttribute(AttributeSet2.MonthAttribute.class);
                  outer.snapShotInfo.removeAttribute(AttributeSet2.YearAttribute.class);
               } else {
                  // The pickers' current values are added as Month and Year attributes only when
                  // isDialogShown reports false.
                  outer.snapShotInfo.addAttribute(new AttributeSet2.MonthAttribute(monthPicker.getValue()));
                  outer.snapShotInfo.addAttribute(new AttributeSet2.YearAttribute(yearPicker.getValue()));
               }
               SnapShotItem2 item = outer.history.peek();
               // The top history entry is reloaded against the fragment's snapshot with both
               // trailing flags false, so the new filter takes effect on the current screen.
               outer.loadHistoryItem(outer.snapShot, item, false, false);
            }
         }
      }
      outer.hideDialog(100119);
   }

}
