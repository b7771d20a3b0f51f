/*
 * When loading is done, stores the given item type on the owner's outer object, then shows an
 * albums fragment for its snapshot, passing its showPeople flag.
 */
package com.galravo.backup.DispLogic.listeners;

class MediaLoadReadyListener implements MyCloudFragment.DoneListener {
		
		final NavigationItemClickListener owner;
		final MyCloudFragment.ItemType listener;

		MediaLoadReadyListener(NavigationItemClickListener owner, MyCloudFragment.ItemType listener) {
			this.owner = owner;
			this.listener = listener;
		}
		
		@Override
		public void onDone() {
			owner.outer.selectedType = listener;
			owner.outer.showFragment(AlbumsFragment.newInstance(owner.outer.snapShot),
					true, false, owner.outer.showPeople);
		}
	}
