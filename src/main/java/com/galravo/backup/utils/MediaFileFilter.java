package com.galravo.backup.utils;

import com.galravo.backup.AppData.DBconstans;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts a file only when it passes the visibility, mime type and size checks. The limits are
 * read from the owning cursor on every call.
 */
class MediaFileFilter implements FileFilter {

    final FileCursor cursor;

    MediaFileFilter(final FileCursor cursor){
        this.cursor = cursor;
    }

    /**
     * Checks visibility of a file take into account its flags
     * @param file to check for
     * @return true if file visible, false otherwise
     */
    private boolean isVisible(File file){
        if(file != null && file.exists())
            if(file.isDirectory()){
                // Any bit shared with the mask rejects the entry. With the default directory mask
                // 7, a hidden, read-only or unreadable directory is never listed, so it is never
                // descended into.
                if( (FileCursor.getFlags(file) & cursor.directoryFlags) == 0){
                    return  true;
                }
            }else if(file.isFile()){
                if( (FileCursor.getFlags(file) & cursor.fileFlags) == 0){
                    return true;
                }
            }
        return false;
    }

    /**
     * Determines whether passed file mime type comply to client defined filters
     *
     * @param file to determine it's mime type
     * @return true if mime type is known and not excluded by client filters, false otherwise
     */
    private boolean matchesMimeType(File file){
        if(file == null)
            return false;
        // Directories always pass so that the scan can descend into them.
        if(file.isDirectory())
            return true;
        if(cursor.mediaType == null)
            return true;
        final DBconstans.MimeType mimeType = cursor.getMimeType(file.getName());
        // An unrecognised extension rejects the file even when no exclusion list is set.
        if(mimeType == null)
            return false;
        if(cursor.mimeTypes == null)
            return true;
        // mimeTypes is an exclusion list, so a match rejects the file.
        for (DBconstans.MimeType mt : cursor.mimeTypes) {
            if(mimeType == mt)
                return false;
        }
        return true;
    }

    /**
     * Determines wether file size comply to client specified filters
     *
     * @param file to determine it's size
     * @return true if file size comply to client settings or in case of a directory, false otherwise
     */
    private boolean matchesSize(File file){
        if(file.isDirectory())
            return true;
        // When both bounds are negative, no size filtering is done.
        if(cursor.minSize < 0 && cursor.maxSize < 0)
            return true;
        final long size = file.length();
        if(cursor.minSize < 0 && size > cursor.maxSize)
            return false;
        if(cursor.maxSize < 0)
            return size >= cursor.minSize;
        return size >= cursor.minSize && size <= cursor.maxSize;
    }

	/*
	 * Filters files and directories by flags, mime type and size,
	 * if condition isn't satisfied file or directory is ignored
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
    @Override
    public boolean accept(File pathname) {
        return isVisible(pathname) && matchesMimeType(pathname) && matchesSize(pathname);
    }
}
