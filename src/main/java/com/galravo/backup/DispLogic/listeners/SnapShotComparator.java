/*
 * Orders snapshots by type ordinal, with a null type ranked as ordinal 0, and breaks ties by name.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.SnapShot.SnapShot;

import java.util.Comparator;

class SnapShotComparator implements Comparator<SnapShot> {
	final CloudComputersFragment.SnapShotAdapter adapter;
	final CloudComputersFragment owner;

	SnapShotComparator(CloudComputersFragment.SnapShotAdapter _adapter, CloudComputersFragment _owner) {
		adapter = _adapter;
		owner = _owner;
	}

	@Override
	public int compare(SnapShot left, SnapShot right) {
		int leftType = (left.getType() == null) ? 0 : left.getType().ordinal();
		int rightType = right.getType() != null ? right.getType().ordinal() : 0;
		// Ordinals are small non-negative ints, so the subtraction cannot overflow. For example,
		// ordinals 2 and 0 give 2, so the left snapshot sorts after the right.
		int res = leftType - rightType;

		if (res == 0) {
			// A null name sorts before any non-null name, and two null names tie, before any name
			// comparison.
			if (left.getName() == null) return (right.getName() == null) ? 0 : -1;
			else if (right.getName() == null) return 1;
			else return left.getName().compareTo(right.getName());
		}

		return res;
	}
}
