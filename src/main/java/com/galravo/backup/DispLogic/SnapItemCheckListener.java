package com.galravo.backup.DispLogic;

import android.widget.CompoundButton;

import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

class SnapItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SnapShotListAdapter adapter;

    SnapItemCheckListener(final SnapShotListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onCheckedChanged(
            final CompoundButton buttonView,
            final boolean isChecked) {
        // The checkbox tag must hold the row's SnapShotItem2; selection follows every check
        // change, including setChecked from SnapItemClickListener.
        adapter.setItemSelected((SnapShotItem2) buttonView.getTag(), isChecked);
    }
}
