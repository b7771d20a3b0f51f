/*
 * Supplies two shared comparators over VItem, one by byte count and one by last modified date,
 * each with a mutable direction flag. getComparator resets that flag from the criteria bits on
 * every call, so a later call changes the order seen by anyone still holding the same instance.
 */
package com.galravo.backup.AppData.Vitems;

import java.util.Comparator;

public class VItemColSort {

	protected static class SizeComparator extends VItemComparator {

        @Override
		public int compare(VItem aObj1, VItem aObj2) {
            // Multiplying by -1 reverses the order; for example sizes 10 and 20 compare as -1
            // ascending and 1 descending.
            int bi = isAscending() ? 1 : -1;
			long a = aObj1.getVItemByteCount();
			long b = aObj2.getVItemByteCount();
			return bi * Long.compare(a, b);
		}
	}

    protected static class DateComparator extends VItemComparator {

        @Override
        public int compare(VItem o1, VItem o2) {
            int bi = isAscending() ? 1 : -1;
            long a = o1.getLastDateModified();
            long b = o2.getLastDateModified();
            return bi * (a < b ? -1 : ((a == b) ? 0 : 1));
        }
    }

	public static final SizeComparator sizeComparator = new SizeComparator();

	public static final DateComparator dateComparator = new DateComparator();

	public static abstract class VItemComparator implements Comparator<VItem> {

		protected VItemComparator() {
		}

		protected boolean ascending;

		// bit 2 of the sort criteria selects descending order
		protected void setOrder(int aSortCriteria) {
			ascending = (aSortCriteria & 2) == 0;
		}

		protected boolean isAscending() {
			return ascending;
		}
	}

	// bit 8 of the criteria selects sorting by date, otherwise by size
	public static VItemComparator getComparator(int criteria) {
			// For criteria 10 (8|2) the date comparator is returned in descending order; for 0 the
			// size comparator ascending.
			VItemComparator vic =(criteria & 8) != 0 ? dateComparator : sizeComparator;
            vic.setOrder(criteria);
            return vic;
	}
}
