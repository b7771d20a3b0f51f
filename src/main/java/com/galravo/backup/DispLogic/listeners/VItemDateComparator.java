/*
 * Compares items by last-modified time alone, for ItemSelection.sortItems; items with equal times
 * compare as 0 and keep their order, since Collections.sort is stable.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Vitems.VItem;

import java.util.Comparator;

// Orders items from the most recently modified to the oldest
class VItemDateComparator implements Comparator<VItem>
{
	final MediaBackupFragment.ItemSelection owner;
	VItemDateComparator(MediaBackupFragment.ItemSelection owner) {this.owner = owner;}

    @Override
    public int compare(VItem lhs, VItem rhs)
    {
        long lhsMod = lhs.getLastDateModified();
        long rhsMod = rhs.getLastDateModified();
        // Compares the values directly, so no long subtraction can overflow an int. Example: 500
        // against 200 gives -1, so 500 sorts first.
        return lhsMod > rhsMod ? -1 : (lhsMod < rhsMod ? 1 : 0);
    }
}
