/*
 * Orders items newest first by last-modified time; e.g. times 200 and 100 compare to -1, so the
 * item at 200 sorts first, and equal times give 0.
 */
package com.galravo.backup.DispLogic.listeners;

import com.galravo.backup.AppData.Vitems.VItem;

import java.util.Comparator;

class LastModifiedComparator implements Comparator<VItem>{
    final MediaBackupFragment fragment;

    LastModifiedComparator(MediaBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(VItem l, VItem r) {
        long l_time = l.getLastDateModified();
        long r_time = r.getLastDateModified();
        return l_time > r_time ? -1 : (l_time < r_time ? 1 : 0);
    }
}
