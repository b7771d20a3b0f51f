/*
 * Click handler that asks the owning users adapter to remove the item for the user id captured
 * when this listener was built.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class ActionClickListener implements View.OnClickListener{
    final AlbumsFragment.UsersAdapter owner;
    final String userId;

    ActionClickListener(AlbumsFragment.UsersAdapter owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        owner.removeItem(userId);
    }
}
