/*
 * Toggles the adapter's checkbox for one row when a key event with the D-pad center code arrives.
 * Returning false leaves the event unconsumed, so other key handling still runs.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final FilterTypeAdapter holder;
    final FilterTypeAdapter.ViewHolder item;

    EnterKeyListener(FilterTypeAdapter holder, FilterTypeAdapter.ViewHolder item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            holder.toggleCheckBox(this.item);
        }
        return false;
    }
}
