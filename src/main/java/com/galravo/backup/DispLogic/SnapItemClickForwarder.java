package com.galravo.backup.DispLogic;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a child act as its row; the parent must be a ViewGroup with its own click handling.
 */
class SnapItemClickForwarder implements View.OnClickListener {
    final SnapShotListAdapter adapter;

    SnapItemClickForwarder(final SnapShotListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(final View view) {
        // Forward clicks to the item's parent group
        ((ViewGroup) view.getParent()).performClick();
    }
}
