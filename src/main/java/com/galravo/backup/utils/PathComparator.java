/*
 * Orders FileCursor rows by case-insensitive path, placing rows with a null path after all others;
 * FileCursor sorts its rows with it before matching them against MediaStore.
 */
package com.galravo.backup.utils;

import java.util.Comparator;

class PathComparator implements Comparator<FileCursor.Row> {

    final FileCursor owner;

    PathComparator(final FileCursor outer){
        this.owner = outer;
    }

    /**
     * Scratch fields overwritten by each compare call.
     */
    private String leftPath, rightPath;

    @Override
    public int compare(FileCursor.Row lhs, FileCursor.Row rhs) {

        leftPath = (String)lhs.get(FileCursor.i_data);
        rightPath = (String)rhs.get(FileCursor.i_data);

        if(leftPath == null && rightPath == null)
            return 0;

        if(leftPath == null)
            return 1;

        if(rightPath == null)
            return -1;

        return leftPath.compareToIgnoreCase(rightPath);
    }
}
