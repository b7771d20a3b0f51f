/*
 * Accepts only a plain entry named exactly .nomedia, not a directory with that name; FolderFilter
 * uses it to find folders marked this way.
 */
package com.galravo.backup.DispLogic.listeners;

import java.io.File;
import java.io.FilenameFilter;

class NoMediaFilter implements FilenameFilter
{
    final FolderFilter owner;

    NoMediaFilter(FolderFilter owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File paramFile, String paramString) {
        return !new File(paramFile, paramString).isDirectory()
                && ".nomedia".equals(paramString);
    }
}
