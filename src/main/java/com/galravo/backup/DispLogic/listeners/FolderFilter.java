/*
 * Picks which subfolders the folder picker lists. It keeps a folder only if it is a readable
 * directory, its name does not start with a dot, and it holds no .nomedia file, which
 * NoMediaFilter detects.
 */
package com.galravo.backup.DispLogic.listeners;

import java.io.File;
import java.io.FilenameFilter;

class FolderFilter implements FilenameFilter
{
    final FolderPickerFragment owner;

    FolderFilter(FolderPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File paramFile, String paramString) {
        File f = new File(paramFile, paramString);

        boolean ret = f.isDirectory() && f.canRead()
                && !paramString.startsWith(".");

        if (ret) {
            // folders holding a .nomedia file are skipped
            String[] children = f.list(new NoMediaFilter(this));
            // File.list returns null when it cannot read the listing, and that counts as no marker
            // here, so such a folder is kept.
            ret = children == null || children.length < 1;
        }

        return ret;
    }
}
