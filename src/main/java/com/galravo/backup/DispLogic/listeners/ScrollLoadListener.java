/*
 * Fires once: the loading flag, set true only in the constructor, is cleared before the
 * OptionsFragment's loadMore runs for its snapshot and top history entry.
 */
package com.galravo.backup.DispLogic.listeners;

import android.widget.AbsListView;

/**
 * Loads the next page once the list is scrolled to its end.
 */
class ScrollLoadListener implements AbsListView.OnScrollListener {
    final OptionsFragment owner;
    boolean loading;
    int scrollState;

    ScrollLoadListener(OptionsFragment owner) {
        this.owner = owner;
        loading = true;
        scrollState = SCROLL_STATE_IDLE;
    }

    public void stopLoading() {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // For example, first visible 10 with 5 visible and 15 total gives 10 + 5 == 15; an empty
        // list, 0 + 0 == 0, also matches.
        if (firstVisibleItem + visibleItemCount == totalItemCount && loading) {
            stopLoading();
            owner.loadMore(owner.snapShot, owner.history.peek());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
