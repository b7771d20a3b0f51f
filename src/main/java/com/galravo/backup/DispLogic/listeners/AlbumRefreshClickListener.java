/*
 * Ends any running action mode on the AlbumsFragment, then opens
 * AlbumOperations.showNewAlbumDialog with an AlbumSelectListener wrapping this listener to take
 * the result.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.AppData.Albums.AlbumOperations;

class AlbumRefreshClickListener implements View.OnClickListener {
    final AlbumsFragment owner;

    AlbumRefreshClickListener(AlbumsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.actionMode != null) {
            owner.finishActionMode(owner.actionMode);
        }

        // Cleared after finishing, so the fragment keeps no finished mode.
        owner.actionMode = null;

        AlbumOperations.showNewAlbumDialog(owner.context, owner, new AlbumSelectListener(this));
    }
}
