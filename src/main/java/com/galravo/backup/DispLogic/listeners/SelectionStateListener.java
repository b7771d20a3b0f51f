/*
 * Keeps the media backup screen's header and action mode in step with selection changes reported
 * by its list. A per-item change rewrites the subtitle with the count and formatted size, and
 * shows the backup action only when at least one file is selected. A select-all event starts the
 * action mode if none is active, and a deselect-all event restores the plain file count.
 * Exceptions in either callback are discarded.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.utils.FileUtils;

class SelectionStateListener implements MediaBackupFragment.SelectionListener {
    final MediaBackupFragment fragment;
    boolean pendingState;

    SelectionStateListener(MediaBackupFragment fragment) {
        this.fragment = fragment;
        this.pendingState = false;
    }

    @Override
    public void onItemSelected(int count, long size) {
        try {
            // The subtitle shows selection figures only in selection mode; outside it, the
            // existing text is left as it is.
            if (fragment.adapter.isSelectionMode()) {
                fragment.subtitleView.setText(String.format((String) fragment.getText(R.string.MediaBackup_x_file_selected_y_size_header), count, FileUtils.formatSize(size)));
            }
            if (fragment.actionMode != null) {
                MenuItem backUpItem = fragment.actionMode.getMenu().findItem(R.id.menu_media_backup_ins_backup);
                backUpItem.setVisible(count > 0 ? true : false);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onAllSelected(boolean selected) {
        try {
            if (selected) {
                fragment.subtitleView.setText(String.format((String) fragment.getText(R.string.MediaBackup_x_file_selected_y_size_header), 0, FileUtils.formatSize(0L)));
                fragment.getActivity().supportInvalidateOptionsMenu();

                if (fragment.actionMode == null) {
                    // The action mode is started only once; later select-all events reuse the
                    // running mode.
                    fragment.actionMode = fragment.startActionMode(fragment.actionCallback);
                }
            } else {
                fragment.getActivity().supportInvalidateOptionsMenu();
                fragment.subtitleView.setText(String.format((String) fragment.getText(R.string.MediaBackup_x_files), fragment.adapter.getCount()));
            }
        } catch (Exception e) {
        }
    }
}
