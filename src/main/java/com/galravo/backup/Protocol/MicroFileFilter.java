/*
 * Accepts every cache file name except those ending in ".micro", so thumbnail listings leave out
 * the single micro-thumbnail file.
 */
package com.galravo.backup.Protocol;

import java.io.File;
import java.io.FilenameFilter;

class MicroFileFilter implements FilenameFilter
{
    final ThumbnailCache owner;

    MicroFileFilter(ThumbnailCache tc)
    {
        owner = tc;
    }

    @Override
    public boolean accept(File dir, String filename)
    {
        return !filename.endsWith(".micro");
    }
}
