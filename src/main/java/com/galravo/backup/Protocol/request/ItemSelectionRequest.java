/*
 * Base class for requests that act on the snapshot items the user has selected. The constructor
 * walks the grouped items once and builds a comma-separated file id list, an asterisk-separated
 * folder id list, the snapshot id and the selected count. Subclasses then send these values in
 * their own onPrepare.
 */
package com.galravo.backup.Protocol.request;

import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;

import java.util.TreeMap;
import java.util.Vector;

public abstract class ItemSelectionRequest<T extends ItemSelectionRequest> extends ProtocolRequest {
    protected String idList = null;
    protected String folderList = null;
    protected String snapshotId = null;
    protected int itemCount = 0;

    protected ItemSelectionRequest(String url, Callback<T> callback, TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> groups) {
        super(url, callback);
        // This runs after the field initializers, so snapshotId is still null here and the first
        // selected item sets it. When nothing is selected, the check below turns it into an empty
        // string.
        collectItems(groups);

        if (snapshotId == null) {
            snapshotId = "";
        }
    }

    private void collectItems(TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> groups) {
        if (groups == null) {
            idList = "";
            folderList = "";
            return;
        }

        StringBuilder items = new StringBuilder();
        StringBuilder folders = new StringBuilder();

        // For example, selected files 5 and 7 plus folders 9 and 10 give idList "5,7", folderList
        // "9*10" and itemCount 4.
        for (Vector<SnapShotItem2> v : groups.values()) {
            for (SnapShotItem2 item : v) {
                if (item.isSelected()) {
                    if (snapshotId == null) {
                        snapshotId = item.getSnapshotId();
                    }

                    switch (item.getType()) {
                        case FILE:
                            if (items.length() != 0) {
                                items.append(",");
                            }
                            items.append(item.getId());
                            break;

                        case FOLDER:
                            if (folders.length() != 0) {
                                folders.append("*");
                            }
                            folders.append(item.getId());
                            break;

                        default:
                            break;
                    }

                    // Every selected item is counted, including types other than file and folder
                    // that add no id.
                    ++itemCount;
                }
            }
        }

        idList = items.toString();
        folderList = folders.toString();
    }

    public int getItemCount() {
        return itemCount;
    }
}
