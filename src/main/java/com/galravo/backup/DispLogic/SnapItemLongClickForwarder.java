package com.galravo.backup.DispLogic;

import android.view.View;
import android.view.ViewGroup;

class SnapItemLongClickForwarder implements View.OnLongClickListener {
    final SnapShotListAdapter adapter;

    SnapItemLongClickForwarder(final SnapShotListAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean onLongClick(final View view) {
        // Forward long clicks to the item's parent group
        ((ViewGroup) view.getParent()).performLongClick();
        // Returns false, so this view does not report the long click as consumed.
        return false;
    }
}
