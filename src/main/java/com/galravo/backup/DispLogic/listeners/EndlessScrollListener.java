/*
 * Asks the album fragment to load more items once the last item is on screen. canLoadMore then
 * stays false until something sets it true again, so one loadMore call is made per reach of the
 * end.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.AbsListView;

class EndlessScrollListener implements AbsListView.OnScrollListener {

    final AlbumItemsFragment fragment;

    boolean canLoadMore;
    int scrollState = SCROLL_STATE_IDLE;

    EndlessScrollListener(AlbumItemsFragment fragment) {
        this.fragment = fragment;
        this.canLoadMore = true;
    }

    public void disableLoadMore() {
        this.canLoadMore = false;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int count) {
        // With an empty list, 0 + 0 equals a count of 0, so this also fires.
        if ((first + visible == count) && canLoadMore) {
            disableLoadMore();
            fragment.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        scrollState = newState;
    }
}
