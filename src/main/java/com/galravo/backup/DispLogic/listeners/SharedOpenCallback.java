/*
 * Once the main screen data is ready, opens an AlbumsFragment in shared mode for the
 * MyCloudFragment's snapshot, keeping the current showPeople flag.
 */
package com.galravo.backup.DispLogic.listeners;

class SharedOpenCallback implements MyCloudFragment.DoneListener {

   final NavigationItemClickListener outer;

   SharedOpenCallback(NavigationItemClickListener outer) {
      this.outer = outer;
   }

   @Override
   public void onDone() {
      outer.outer.showFragment(AlbumsFragment.newInstanceWithShared(outer.outer.snapShot, true), true, false, outer.outer.showPeople);
   }

}
