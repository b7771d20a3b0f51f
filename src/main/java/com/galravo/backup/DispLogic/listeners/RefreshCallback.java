/*
 * When the MyCloudFragment signals done, shows a PlacesFragment for its snapshot and current
 * album, forwarding showPeople as the other done callbacks do.
 */
package com.galravo.backup.DispLogic.listeners;

class RefreshCallback implements MyCloudFragment.DoneListener {
    final NavigationItemClickListener outer;

    RefreshCallback(NavigationItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        MyCloudFragment owner = outer.outer;
        owner.showFragment(PlacesFragment.newInstance(owner.snapShot, outer.outer.album), true, false, outer.outer.showPeople);
    }
}
