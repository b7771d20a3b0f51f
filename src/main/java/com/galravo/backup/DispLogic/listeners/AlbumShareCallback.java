/*
 * When the MyCloudFragment signals done, shows an AlbumItemsFragment for its snapshot and current
 * album, passing its showPeople flag on to showFragment.
 */
package com.galravo.backup.DispLogic.listeners;

class AlbumShareCallback implements MyCloudFragment.DoneListener {
    final NavigationItemClickListener outer;

    AlbumShareCallback(NavigationItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        MyCloudFragment owner = outer.outer;
        owner.showFragment(AlbumItemsFragment.newInstance(owner.snapShot, outer.outer.album, false), true, false, outer.outer.showPeople);
    }
}
