/*
 * Drives the contextual action bar of AlbumsFragment while albums are being selected.
 * onCreateActionMode inflates the menu and shows the selection group only when the fragment's
 * albumSelection has selected albums. onActionItemClicked turns taps into delete or share dialogs,
 * or into select-all and select-none calls on albumSelection. onDestroyActionMode clears the
 * fragment's actionMode and the selection. The listeners attached to the dialogs it builds keep a
 * reference back to this callback.
 */
package com.galravo.backup.DispLogic.listeners;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.devices.AppSettings;

import java.util.Vector;

class AlbumsActionModeCallback implements ActionMode.Callback {

   final AlbumsFragment outer;

   AlbumsActionModeCallback(AlbumsFragment outer) {
      this.outer = outer;
   }

   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

      switch (item.getItemId()) {
         case R.id.mi_cloud_files_delete:
            // Favourites are checked separately because only General albums are collected for
            // deletion; with no General album but a favourite selected, dialog 15112016 is shown
            // and nothing is deleted.
            boolean hasFavoriteInSelection = outer.albumSelection.hasFavoriteSelected();
            Vector<String> selectedPathes = outer.albumSelection.getSelectedPaths(Album.AlbumType.General);
            if (selectedPathes.size() == 0) {
               if (hasFavoriteInSelection) {
                  outer.displayDialog(15112016);
               }
               break;
            }
            String message;
            // With exactly one General album the album's name is formatted into
            // albums_delete_x_album; two or more use a generic message and a plural positive
            // button.
            if (selectedPathes.size() == 1) {
               message = String.format(outer.getString(R.string.albums_delete_x_album), outer.albumSelection.getSelectedAlbum().getName());
            } else {
               message = outer.getString(R.string.albums_delete_withot_images);
            }
            // The delete confirmation is built and shown under the same id 11132016, and
            // BatchDeleteClickListener receives the collected paths.
            CustomDialog.Builder builder = new CustomDialog.Builder(11132016);
            builder.setCancelListener(new AlbumsCancelListener(this));
            builder.setButtonClickListener(new BatchDeleteClickListener(this, selectedPathes));
            builder.setMessage(message);
            builder.setNegativeResId(R.string.cancel);
            builder.setPositiveResId(selectedPathes.size() == 1 ?
                     R.string.albums_positive_button_delete :
                     R.string.albums_positive_button_delete_selected_albums);
            outer.showCustomDialog(builder, 11132016);
            break;
         case R.id.mi_cloud_files_share:
            // Sharing offers a choice only for exactly one selected album; zero or several show
            // dialog 10012914, and a failed platform check shows 1711201625.
            if (AppSettings.PlatformChecks.isAllowed()) {
               int selectedCount = outer.albumSelection.getSelectedPaths(null).size();
               if (selectedCount == 1) {
                  builder = new CustomDialog.Builder(10012805);
                  builder.setMessage(outer.getString(R.string.dialog_share_album_as));
                  builder.setPositiveResId(R.string.dialog_button_share_to_shared);
                  builder.setNegativeResId(R.string.dialog_button_share_link);
                  builder.setButtonClickListener(new ConfirmClickListener4(this));
                  builder.setCancelListener(new OwnerCancelListener(this));
                  outer.showCustomDialog(builder, 10012805);
               } else {
                  outer.displayDialog(10012914);
               }
            } else {
               outer.displayDialog(1711201625);
            }
            break;
         case R.id.mi_cloud_files_select_all:
            outer.albumSelection.selectAll();
            break;
         case R.id.mi_cloud_files_select_none:
            outer.albumSelection.deselectAll();
            break;
         default:
            // Unknown items are reported as not handled, so the framework can pass them on.
            return false;
      }

      return true;
   }

   @Override
   public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.cloud_files_actionmode_menu, menu);
      // albumSelection is null until albums load, so the selection group stays hidden in that
      // case.
      menu.setGroupVisible(R.id.cloud_files_actionmode_menu_some_selected, (outer.albumSelection != null
               && outer.albumSelection.getSelectedCount() > 0));
      // The save item is always hidden in this mode.
      menu.findItem(R.id.mi_cloud_files_save).setVisible(false);

      return true;
   }

   @Override
   public void onDestroyActionMode(ActionMode mode) {
      outer.actionMode = null;
      outer.finishActionMode((ActionMode) null);
      if (outer.albumSelection != null) {
         // Clearing the selection here leaves no album marked once the bar closes.
         outer.albumSelection.clearSelection();
      }
   }

   @Override
   public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Returning false tells the framework the menu was not changed, so the visibility set in
      // onCreateActionMode stays.
      return false;
   }

}
