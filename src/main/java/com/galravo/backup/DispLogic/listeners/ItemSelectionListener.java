/*
 * Records that the image has loaded and forwards the key to the activity's listener only if the
 * fragment is already visible; otherwise setMenuVisibility forwards it later.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.utils.ui.image.ImageViewUtils;

class ItemSelectionListener implements ImageViewUtils.LoadListener {

    final ImageViewFragment owner;

    ItemSelectionListener(ImageViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(Object key) {
        owner.pendingLoad = true;
        if (owner.visible && owner.listener != null)
            owner.listener.onLoaded(key);
    }
}
