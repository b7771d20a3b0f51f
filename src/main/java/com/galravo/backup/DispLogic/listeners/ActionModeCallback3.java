/*
 * Drives the contextual action bar of the media backup screen: it inflates the menu, shows the
 * backup item only while something is selected, routes mark-all, unmark-all and backup clicks to
 * the fragment, and tidies the selection when the mode ends. It reads and writes the fragment's
 * selection, adapter and actionMode fields, so those must be set up before the mode starts.
 */
package com.galravo.backup.DispLogic.listeners;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;

class ActionModeCallback3 implements ActionMode.Callback {
    final MediaBackupFragment fragment;

    ActionModeCallback3(MediaBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.media_backup_actionmode_menu, menu);

        try {
            // If the selection has not been built yet, the exception is discarded and the backup
            // item keeps its inflated visibility; the mode is still created.
            int selectedCount = fragment.selection.countSelected();
            MenuItem backUpItem = menu.findItem(R.id.menu_media_backup_ins_backup);
            backUpItem.setVisible(selectedCount > 0);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed on this pass.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_media_backup_ins_markall: {
                fragment.adapter.setAllSelected(true, true);
                return true;
            }

            case R.id.menu_media_backup_ins_unmarkall:
                fragment.adapter.setAllSelected(false, true);
                return true;
            case R.id.menu_media_backup_ins_backup:
                // Without network permission the click is consumed and the action mode stays open.
                if (!fragment.checkNetworkAllowed())
                    return true;
                // The field is cleared before finishing, so if onDestroyActionMode runs it finds
                // no action mode and leaves the adapter's selection in place.
                fragment.actionMode = null;
                fragment.finishActionMode(mode);
                ((LoginServiceCommunicate) fragment.getActivity()).isReady();
                fragment.finishFragment();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared only when the fragment still holds a mode, an adapter exists
        // and that adapter is in selection mode.
        if (fragment.actionMode != null && fragment.adapter != null && fragment.adapter.isSelectionMode()) {
            fragment.adapter.clearSelection();
        }
        fragment.actionMode = null;
        fragment.finishActionMode(fragment.actionMode);
    }
}
