/*
 * A Vector of SyncItems, named and flagged by the caller, with lookups by local id, remote id or
 * file id. Each lookup binary-searches the list after sorting it on demand. The comparator field
 * records the current order, and each lookup or insert re-sorts the whole list only when its key
 * field differs from that order, so switching between lookup kinds costs a full sort each time.
 * Lookups rely on the list staying in the recorded order, which addSorted preserves.
 * snapshotIterator walks a copy of the elements.
 */
package com.galravo.backup.AppData;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;

public class SyncItemList extends Vector<SyncItem> {

    public String name;
    public int flags;

    /**
     * Starts with no sort field, ascending, because the contents are not sorted yet.
     */
    private SortComparator comparator = new SortComparator(null, 0);

    public enum SortField {
        REMOTE_ID, LOCAL_ID, LOCAL_FID, HASH, ACTION, SYNCED
    }

    public SyncItemList(String name, int flags) {
        super();
        this.name = name;
        this.flags = flags;
    }

    /**
     * Finds an item by its local id, sorting the list by local id first if needed.
     * @param localId
     * @return the matching item or null
     */
    public SyncItem findByLocalId(long localId) {
        // Sorts ascending by local id (direction 0) when the list is in any other order. The probe
        // item carries only the local id being sought.
        if (this.comparator.field != SortField.LOCAL_ID) {
            Collections.sort(this, comparator = new SortComparator(SortField.LOCAL_ID, 0));
        }

        // If several items share the id, binarySearch may land on any one of them; a negative
        // index means no match.
        int index = Collections.binarySearch(this, new SyncItem(localId, -1, -1, DBconstans.ActionType.Selected, false), comparator);
        if (index < 0 || index >= this.size())
            return null;

        return this.elementAt(index);
    }

    /**
     * Same pattern keyed on remote id. The probe's local id of -1 does not matter, because only
     * remote ids are compared.
     */
    public SyncItem getByRemoteId(long remoteId) {
        if (this.comparator.field != SortField.REMOTE_ID) {
            Collections.sort(this, comparator = new SortComparator(SortField.REMOTE_ID, 0));
        }

        int index = Collections.binarySearch(this, new SyncItem(-1, remoteId, -1, DBconstans.ActionType.Selected, false), comparator);
        if (index < 0 || index >= this.size())
            return null;

        return this.elementAt(index);
    }

    public SyncItem findByFileId(String fileId) {
        // Re-sorts only when the field differs, so an earlier file-id order that ignores case or
        // runs descending is kept and used for the search.
        if (this.comparator.field != SortField.LOCAL_FID) {
            Collections.sort(this, comparator = new SortComparator(SortField.LOCAL_FID, 0));
        }

        int index = Collections.binarySearch(this, new SyncItem(fileId, -1, -1, DBconstans.ActionType.Selected, false), comparator);
        if (index < 0 || index >= this.size())
            return null;

        return this.elementAt(index);
    }

    /*
     * addSorted inserts a new item into the list at its sorted position,
     * first sorting by file id or local id while keeping the current direction.
     */
    public boolean addSorted(SyncItem item) {

        int index;

        // Items with a file id are ordered by file id and the rest by local id, with the direction
        // of the previous order carried over. For example, after sortBy(HASH, 1, false), adding an
        // item without a file id triggers a descending sort by local id.
        if ((item.getFileId().compareTo("") != 0 && this.comparator.field != SortField.LOCAL_FID)) {
            Collections.sort(this, comparator = new SortComparator(SortField.LOCAL_FID, comparator.direction));
        } else if (item.getFileId().compareTo("") == 0 && this.comparator.field != SortField.LOCAL_ID) {
            Collections.sort(this, comparator = new SortComparator(SortField.LOCAL_ID, comparator.direction));
        }

        // With no equal item, binarySearch returns -(insertion point) - 1; for example, -3 means
        // insert at index 2.
        index = Collections.binarySearch(this, item, comparator);

        // If an equal key is already present, the item is rejected with a SEVERE log and the list
        // is left unchanged.
        if (index >= 0) {

            AppLog.logMessage(Level.SEVERE, "Statement of index always < 0 has failed.");
            return false;
        }

        super.insertElementAt(item, (-index - 1));
        return true;
    }

    /**
     * Returns false without sorting when the field, direction and ignoreCase all match the current
     * order, and true after a re-sort.
     */
    public boolean sortBy(SortField field, int direction, boolean ignoreCase) {
        if (this.comparator.field == field && this.comparator.direction == direction && this.comparator.ignoreCase == ignoreCase) {
            /*
             * Sorting filter is the same as current sort filter.
             */
            return false;
        }

        Collections.sort(this, comparator = new SortComparator(field, direction, ignoreCase));
        return true;
    }

    /**
     * Compares two items on a single field. A direction of 1 reverses the result; any other value
     * keeps the order ascending.
     */
    protected class SortComparator implements Comparator<SyncItem> {
        private int direction = 0;
        private SortField field = SortField.REMOTE_ID;;
        private boolean ignoreCase = false;

        @Override
        public int compare(SyncItem a, SyncItem b) {
            int result = 0;
            switch (field) {
                case LOCAL_FID:
                    result = (ignoreCase ? a.getFileId().compareToIgnoreCase(b.getFileId()) : a.getFileId().compareTo(b.getFileId()));
                    break;

                case REMOTE_ID:
                    result = compareLongs(a.remoteId, b.remoteId);
                    break;

                case LOCAL_ID:
                    result = compareLongs(a.localId, b.localId);
                    break;

                case HASH:
                    result = compareLongs(a.hash, b.hash);
                    break;

                case ACTION:
                    // Orders actions by their declaration order in the enum.
                    result = (a.actionType.ordinal() - b.actionType.ordinal());
                    break;

                case SYNCED:
                    // In ascending order, unsynced items sort before synced ones.
                    if (a.synced == b.synced)
                        result = 0;
                    else
                        result = a.synced ? 1 : -1;
                    break;
                default:
                    break;
            }
            return (direction == 1 ? -result : result);
        }

        public SortComparator(SortField field, int direction) {
            this(field, direction, false);
        }

        public SortComparator(SortField field, int direction, boolean ignoreCase) {
            super();
            this.field = field;
            this.direction = direction;
            this.ignoreCase = ignoreCase;
        }
    }

    /**
     * Puts non-negative values before negative ones: ascending among non-negatives, and nearer
     * zero first among negatives. Bit 1 marks l1 >= 0 and bit 2 marks l2 >= 0. For example,
     * compareLongs(5, -1) is -1, compareLongs(-5, -1) is 1, and compareLongs(-1, 5) is 1.
     */
    public static int compareLongs(long l1, long l2) {

        int result = (l1 >= 0 ? 1 : 0) | (l2 >= 0 ? 2 : 0);
        return (l1 == l2 ? 0 :			/* Equality. */
                (result == 3 ? (l1 > l2 ? 1 : -1) :	/* Both positive. */
                        (result == 0 ? (l1 < l2 ? 1 : -1) :	/* Both negative. */
                                (result == 1 ? -1 : 1) /* Negative > positive. */
                        )
                )
        );
    }

    /**
     * Copies the live elements while holding the list's lock, so later changes to the list do not
     * affect the returned iterator. That iterator rejects add, remove and set. If copying throws,
     * the method falls back to the ordinary iterator.
     */
    public synchronized Iterator<SyncItem> snapshotIterator() {
        Object[] snapshot = null;
        try {
            // With no elements the array stays null; start and end are then both 0, so the
            // iterator never reads it.
            if (elementCount > 0) {
                snapshot = new Object[elementCount];
                System.arraycopy(elementData, 0, snapshot, 0, elementCount);
            }
        } catch (Throwable th) {
            AppLog.logWithThrowable(Level.SEVERE, "failed to make copy of elements.", th);
            return this.iterator();
        }

        return new SnapshotIterator<SyncItem>(snapshot, 0, elementCount);
    }

    /**
     * A read-only ListIterator over a fixed array, from start up to but not including end.
     */
    class SnapshotIterator<E> implements ListIterator<E> {

        // bounds of this list
        private final int start;
        private final int end;

        // the elements for iteration
        private final Object[] items;
        /**
         * Index of the element next() returns; previousIndex is one less.
         */
        private int cursor = 0;

        SnapshotIterator(Object[] it, int s, int e) {
            items = it;
            start = s;
            end = e;
            cursor = start;
        }

        public void add(E object) {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return cursor < end;
        }

        public boolean hasPrevious() {
            return cursor > start;
        }

        @SuppressWarnings("unchecked")
        public E next() {
            if (cursor < end)
                return (E) items[cursor++];
            throw new NoSuchElementException();
        }

        public int nextIndex() {
            return cursor;
        }

        @SuppressWarnings("unchecked")
        public E previous() {
            if (cursor > start)
                return (E) items[--cursor];
            throw new NoSuchElementException();
        }

        public int previousIndex() {
            return cursor - 1;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void set(E object) {
            throw new UnsupportedOperationException();
        }
    }
}
