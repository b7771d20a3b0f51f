/*
 * Once the main screen data is ready, opens an OptionsFragment built by newMessageFragment from
 * the MyCloudFragment's snapshot, keeping the current showPeople flag.
 */
package com.galravo.backup.DispLogic.listeners;

class GalleryOpenCallback implements MyCloudFragment.DoneListener {

   final NavigationItemClickListener outer;

   GalleryOpenCallback(NavigationItemClickListener outer) {
      this.outer = outer;
   }

   @Override
   public void onDone() {
      outer.outer.showFragment(OptionsFragment.newMessageFragment(outer.outer.getActivity(), outer.outer.snapShot), true, false, outer.outer.showPeople);
   }

}
