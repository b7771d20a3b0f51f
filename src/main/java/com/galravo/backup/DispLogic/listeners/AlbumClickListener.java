/*
 * Handles a tap on an album item. In selection mode the tap toggles the album's hidden flag, which
 * serves as the selection mark, and keeps the adapter's selected count in step. The view is shown
 * only while the album is marked. Outside selection mode the tap goes to the item listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.AppData.Albums.Album;

class AlbumClickListener implements View.OnClickListener {
    final AlbumAdapter adapter;
    final Album album;
    final View view;
    final int position;

    AlbumClickListener(AlbumAdapter adapter, Album album, View view, int position) {
        this.adapter = adapter;
        this.album = album;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.hasSelectionListener && adapter.selectionMode) {
            // From a count of 0, a tap always adds one and signals the start of selection,
            // whatever the album's current flag.
            if (adapter.selectedCount == 0) {
                ++adapter.selectedCount;
                adapter.selectionListener.onSelectionStarted();
            } else {
                // Example: with a count of 3 and the album already hidden, the tap unmarks it and
                // the count becomes 2. If the album was not hidden, the count becomes 4.
                adapter.selectedCount += album.isHidden() ? -1 : 1;
            }
            if (adapter.selectionListener != null) {
                adapter.selectionListener.onSelectionCountChanged(adapter.selectedCount);
            }
            album.setHidden(!album.isHidden());
            this.view.setVisibility(album.isHidden() ? View.VISIBLE : View.GONE);
        }
        else {
            adapter.itemListener.onItemClick(view, this.position);
        }
    }
}
