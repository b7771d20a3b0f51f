/*
 * Lets a D-pad center key on a restore row's toggle flip it through the adapter's toggle, which
 * skips disabled toggles.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.KeyEvent;
import android.view.View;

class KeyClickListener implements View.OnKeyListener {
    final RestoreContentFragment.SelectionAdapter adapter;
    final RestoreContentFragment.SelectionAdapter.ItemHolder holder;

    KeyClickListener(RestoreContentFragment.SelectionAdapter adapter, RestoreContentFragment.SelectionAdapter.ItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
            adapter.toggle(holder);
        // Returning false leaves the key event unconsumed, so the view's own handling still runs.
        return false;
    }
}
