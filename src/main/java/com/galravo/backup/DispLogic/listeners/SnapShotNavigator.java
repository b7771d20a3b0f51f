/*
 * Reacts to SnapShotListAdapter selection events on an OptionsFragment. Entering selection mode
 * starts an action mode once and shows a summary; leaving it finishes the mode and, for PC
 * snapshots, sets the header subtitle to the current folder id or "Top". Picking an item opens it
 * for non-PC snapshots unless its transcode FAILED. For PC snapshots, folders and the root are
 * pushed on the history and loaded, viewable files open, and other files raise the not-supported
 * dialog 100118.
 */
package com.galravo.backup.DispLogic.listeners;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.SnapShotListAdapter;
import com.galravo.backup.Protocol.request.TaskStatus;

import java.util.logging.Level;

class SnapShotNavigator implements SnapShotListAdapter.SelectionListener {
    final OptionsFragment owner;

    SnapShotNavigator(OptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectionModeChanged(boolean selectionMode) {

        if (selectionMode) {
            // Started only when none is active, so repeated true calls keep the same mode.
            if (owner.actionMode == null)
                owner.actionMode = owner.startActionMode(owner.actionModeCallback);
        } else {
            owner.finishActionMode(owner.actionMode);
        }

        // The options menu is offered only outside selection mode and never for PC snapshots; the
        // invalidate call rebuilds it.
        owner.setHasOptionsMenu(owner.snapShot.getType() != SnapShot.SnapShotType.PC && !selectionMode);
        owner.getActivity().supportInvalidateOptionsMenu();
        // On entering selection mode the summary starts at count 0 with the selection's current
        // size, or 0 when there is no selection.
        if (selectionMode)
            owner.showSelectionSummary(0, owner.selection != null ? owner.selection.getSelectedSize() : 0L);
        else {
            if (owner.snapShot.getType() == SnapShot.SnapShotType.PC)
                try {
                    // An empty history, where peek returns null, shows "Top"; any exception is
                    // logged at WARNING and the subtitle is left as it was.
                    owner.setHeaderSubtitleWithEllipsis(owner.history.peek() == null ? "Top"
                            : (CharSequence) owner.history.peek().getId(), true);
                } catch (Exception e) {
                    AppLog.logWithThrowable(Level.WARNING, "can't updated sub title", e);
                }
        }
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        owner.updateActionMenu();
        owner.showSelectionSummary(selectedCount, owner.selection != null ? owner.selection.getSelectedSize() : 0L);
    }

    @Override
    public void onItemSelectionChanged(final SnapShotItem2 item) {
        String currentFolder = null;
        // If peek returns null, getId throws and the exception is swallowed, so openItem gets a
        // null folder.
        try {
            currentFolder = owner.history.peek().getId();
        } catch (Exception ignored) {
        }

        if (owner.snapShot.getType() != SnapShot.SnapShotType.PC) {
            if (item.getTranscodeStatus() != TaskStatus.FAILED) {
                owner.openItem(owner.selection, owner.getActivity(), item, currentFolder, null);
            }
        } else {
            SnapShotItem2.ItemType type = item.getType();
            switch (type) {
                case ROOT:
                case FOLDER:
                    // Pushed before loading, so history.peek() names this folder when
                    // ScrollLoadListener loads more and when the subtitle is set.
                    owner.history.push(item);
                    owner.loadHistoryItem(owner.snapShot, item, false, false);
                    break;
                case FILE:
                    // A file opens only if it has a name, its transcode status is not FAILED, and
                    // either queryViewers finds a viewer or isMediaItem accepts it.
                    if (item.getName() != null
                            && item.getTranscodeStatus() != TaskStatus.FAILED
                            && (AbstractPreviewActivity.queryViewers(owner.getActivity(), item).size() > 0
                            || owner.isMediaItem(item))
                            ) {
                        owner.openItem(owner.selection, owner.getActivity(), item, currentFolder, null);
                    } else {
                        // let user know it can't be browsed...
                        CustomDialog.Builder builder = new CustomDialog.Builder(100118);
                        builder.setMessage(item.getDisplayName()
                                + ": "
                                + owner.getResources().getText(
                                R.string.My_Cloud_DIALOG_FILE_CONTENT_NOT_SUPPORTED));
                        builder.setPositiveResId(R.string.OK);
                        builder.setButtonClickListener(new ErrorOkListener(this));
                        builder.setCancelListener(new CancelDialogListener2(this));
                        owner.requestDialog(builder, 100118);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
