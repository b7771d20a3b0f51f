/*
 * A long press outside selection mode on an enabled item calls the adapter's selectAll, then
 * checks the pressed item's box and consumes the press. In every other case it returns false,
 * leaving the press unconsumed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.galravo.backup.DispLogic.listeners.MediaBackupFragment.MediaAdapter;
import com.galravo.backup.DispLogic.listeners.MediaBackupFragment.MediaAdapter.ThumbHolder;

class MediaItemLongClickListener implements View.OnLongClickListener {

        final MediaAdapter holder;
        final ThumbHolder item;

        MediaItemLongClickListener(MediaAdapter holder, ThumbHolder item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public boolean onLongClick(View view) {
            if (!holder.isSelectionMode() && item.checkBox.isEnabled()) {
                holder.selectAll();
                item.checkBox.setChecked(true);
                return true;
            }
            return false;
        }
    }
