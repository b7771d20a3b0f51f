/*
 * Sends a click anywhere on a restore row to the adapter's toggle for that row, so the row and its
 * toggle act alike; disabled toggles stay unchanged.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

class RowClickListener implements View.OnClickListener {
    final RestoreContentFragment.SelectionAdapter adapter;
    final RestoreContentFragment.SelectionAdapter.ItemHolder holder;

    RowClickListener(RestoreContentFragment.SelectionAdapter adapter, RestoreContentFragment.SelectionAdapter.ItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.toggle(holder);
    }
}
