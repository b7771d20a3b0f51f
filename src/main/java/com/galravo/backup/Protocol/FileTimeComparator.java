/*
 * Orders files oldest first by last-modified time, so the thumbnail cache can find its oldest
 * entry at index 0.
 */
package com.galravo.backup.Protocol;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator<File>
{
    final ThumbnailCache owner;
    FileTimeComparator(ThumbnailCache tc)
    {
        owner = tc;
    }

    public int compareTimes(long t1, long t2)
    {
        // The explicit three-way compare avoids the overflow that subtracting two long times and
        // narrowing to int could cause. A file whose time reads as 0 sorts first.
        return t1 < t2 ? -1 : t1 == t2 ? 0 : +1;
    }

    @Override
    public int compare(File object1, File object2)
    {
        long t1 = object1.lastModified();
        long t2 = object2.lastModified();
        return compareTimes(t1, t2);
    }
}
