/*
 * Tapping the menu item starts selection on AlbumsFragment's albumSelection once it is loaded, and
 * always reports the click as handled.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.MenuItem;

class MenuRefreshListener implements MenuItem.OnMenuItemClickListener {

   final AlbumsFragment outer;

   MenuRefreshListener(AlbumsFragment outer) {
      this.outer = outer;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      if (outer.albumSelection != null) {
         outer.albumSelection.startSelection();
      }
      return true
               ;
   }

}
