/*
 * Holds one item's sync state: local id, remote id or file id, content hash, action type, synced
 * flag and an optional time span. SyncItemList sorts and searches these records by their fields,
 * while compareTo orders them by local id only. The constructors use -1 for an id or time that is
 * not given.
 */
package com.galravo.backup.AppData;

import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.Vitems.VItem;

public class SyncItem implements Comparable<SyncItem> {
    protected long localId;
    protected long remoteId;
    /**
     * Null means no file id; getFileId reports that case as an empty string.
     */
    protected String fileId = null;
    protected long hash;
    protected ActionType actionType;
    protected boolean synced;
    protected boolean enabled = true;
    /**
     * -1 means no time; overlaps treats -1 on either end as open.
     */
    protected long startTime = -1;
    protected long endTime = -1;

    /**
     * For items known by local id: no file id and no time span.
     */
    public SyncItem(long localId, long remoteId, long hash, ActionType actionType, boolean synced) {
        this(localId, remoteId, hash, actionType, synced, null, -1, -1);
    }

    public SyncItem(long localId, long remoteId, long hash, ActionType actionType, boolean synced, String fileId, long startTime, long endTime) {
        this.localId = localId;
        this.remoteId = remoteId;
        this.fileId = fileId;
        this.hash = hash;
        this.actionType = actionType;
        this.synced = synced;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /*
    SyncItem built from a VItem; meetings also carry their start and end time.
     */
    public SyncItem(VItem item) {
        // Only meeting bodies set a span, taken from the epoch milliseconds of the two dates.
        this(item.getLocalID(), item.getRemoteID(), item.getHash(), item.getActionType(), item.isSynced(), item.getFileID(), -1, -1);

        if (item.getBodyToken() instanceof VItem.Meeting) {
            VItem.Meeting meeting = (VItem.Meeting) item.getBodyToken();
            this.startTime = meeting.startDate.getTime();
            this.endTime = meeting.endDate.getTime();
        }
    }

    /**
     * For file-based items; the local id is set to -1.
     */
    public SyncItem(String fileId, long remoteId, long hash, ActionType actionType, boolean synced) {
        this(-1, remoteId, hash, actionType, synced, fileId, -1, -1);
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public void setHash(long hash) {
        this.hash = hash;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public long getHash() {
        return hash;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public long getLocalId() {
        return localId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSynced() {
        return synced;
    }

    public String getFileId() {
        // Never returns null, so callers can compare the result or test it for emptiness directly.
        return (fileId == null ? "" : fileId);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int compareTo(SyncItem another) {
        // Reduces the difference to -1, 0 or 1 by its sign.
        long i = this.localId - another.localId;
        return (i == 0 ? 0 : i < 0 ? -1 : 1);
    }

    public void setFileId(String id) {
        fileId = id;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * True when the item's span lies inside the range. A range of -1 to -1 matches everything, and
     * an item missing its start or end is checked against the other bound only. For example, span
     * 100..150 in range 50..200 is true, but span 100..300 is false because it ends past 200.
     */
    public boolean overlaps(long rangeStart, long rangeEnd) {
        return ((rangeStart == -1 && rangeEnd == -1) || (startTime >= rangeStart && endTime <= rangeEnd)
                || (endTime == -1 && startTime >= rangeStart) || (startTime == -1 && endTime <= rangeEnd));
    }

    @Override
    public String toString() {
        // Shows the file id when one is set and otherwise the local id; the local id is printed
        // again in both cases.
        return "DbItem:\t" + ((fileId != null && !fileId.equals("") ? ("f_id: " + this.getFileId()) : ("l_id: " + this.getLocalId())) +
                " r_id: " + this.getRemoteId() + " l_id: " + this.getLocalId() + " hash: " + this.getHash() + " aType: " + this.getActionType().name() + " synced: " + this.isSynced());

    }
}
