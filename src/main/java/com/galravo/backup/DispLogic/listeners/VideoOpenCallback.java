/*
 * Once the main screen data is ready, opens an OptionsFragment built by newVideoFragment for the
 * snapshot with its flag true, keeping the current showPeople flag.
 */
package com.galravo.backup.DispLogic.listeners;

class VideoOpenCallback implements MyCloudFragment.DoneListener {

   final NavigationItemClickListener outer;

   VideoOpenCallback(NavigationItemClickListener outer) {
      this.outer = outer;
   }

   @Override
   public void onDone() {
      outer.outer.showFragment(OptionsFragment.newVideoFragment(outer.outer.getActivity(), outer.outer.snapShot, true), true, false, outer.outer.showPeople);
   }

}
