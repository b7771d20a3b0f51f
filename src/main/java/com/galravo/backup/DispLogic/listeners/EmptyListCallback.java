/*
 * When the MyCloudFragment signals done, shows an AlbumItemsFragment in its Message view state
 * with no album, carrying the empty-people-list text and the people title in place of items.
 */
package com.galravo.backup.DispLogic.listeners;

import com.pelephone.cloud.R;

class EmptyListCallback implements MyCloudFragment.DoneListener {
    final NavigationItemClickListener owner;

    EmptyListCallback(NavigationItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        MyCloudFragment outer = owner.outer;
        // The trailing arguments match those AlbumShareCallback passes, including the showPeople
        // flag.
        outer.showFragment(AlbumItemsFragment.newMessageInstance(
                        outer.snapShot,
                        null,
                        owner.outer.getString(R.string.people_list_empty),
                        owner.outer.getString(R.string.albums_people),
                        AbstractPreviewActivity.ViewState.Message
                ), true, false, owner.outer.showPeople);
    }
}
