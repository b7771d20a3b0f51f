/*
 * Handles a long press on an album item. Outside selection mode it starts selection with this
 * album as the only marked item and shows its view. The press always ends with the item listener's
 * long-click result.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.AppData.Albums.Album;

class AlbumLongClickListener implements View.OnLongClickListener {
    final AlbumAdapter adapter;
    final int position;
    final Album album;
    final View view;

    AlbumLongClickListener(AlbumAdapter adapterView, int i, Album album, View view) {
        this.adapter = adapterView;
        this.position = i;
        this.album = album;
        this.view = view;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.hasSelectionListener) {

            // Already in selection mode, the press goes straight to the item listener without
            // changing any marks.
            if (adapter.selectionMode) {
                return adapter.itemListener.onItemLongClick(view, position);
            }
            adapter.selectedCount = 1;
            adapter.startSelection();
            album.setHidden(true);
            this.view.setVisibility(album.isHidden() ? View.VISIBLE : View.GONE);
        }
        return this.adapter.itemListener.onItemLongClick(view, this.position);
    }
}
