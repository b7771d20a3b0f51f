package com.galravo.backup.DispLogic;

import android.view.View;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

class SnapItemLongClickListener implements View.OnLongClickListener {
    final SnapShotListAdapter adapter;

    SnapItemLongClickListener(final SnapShotListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only a long click outside selection mode enters it and selects the pressed item, returning
     * true; otherwise it returns false.
     */
    public boolean onLongClick(final View view) {
        final SnapShotItem2 item2 = (SnapShotItem2) ((SnapShotListAdapter.ViewHolder) view.getTag()).getTag();
        if (item2 != null && !adapter.isSelectionMode()) {
            adapter.setSelectionMode(true);
            adapter.setItemSelected(item2, true);
            return true;
        }
        return false;
    }
}
