/*
 * Handles a tap on one media thumbnail. Outside selection mode it opens the item in the media
 * player; inside selection mode it toggles the item's checkbox, but only if the checkbox is
 * enabled.
 */
package com.galravo.backup.DispLogic.listeners;

import android.net.Uri;
import android.view.View;

import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.DispLogic.MediaPlayerActivity;
import com.galravo.backup.DispLogic.listeners.MediaBackupFragment.MediaAdapter;
import com.galravo.backup.DispLogic.listeners.MediaBackupFragment.MediaAdapter.ThumbHolder;

class MediaItemClickListener implements View.OnClickListener {

        final MediaAdapter holder;
        final int position;
        final ThumbHolder itemHolder;

        MediaItemClickListener(MediaAdapter holder, int position, ThumbHolder itemHolder) {
            this.holder = holder;
            this.position = position;
            this.itemHolder = itemHolder;
        }

        @Override
        public void onClick(View view) {
            // The item's body token is cast to VItem.File, so the adapter item at this position
            // must carry a file.
            VItem.File item = (VItem.File) holder.selectionModel.getItem(position).getBodyToken();
            if (!holder.isSelectionMode()) {
                holder.activity.startActivity(MediaPlayerActivity.createIntent(holder.activity,
                        Uri.parse("file:///" + item.getPath() + item.getName()), item.getMimeType().toString(), item.getName()));
            } else if (itemHolder.checkBox.isEnabled()) {
                itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
            }
        }
    }
