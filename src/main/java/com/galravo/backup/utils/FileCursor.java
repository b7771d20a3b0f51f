/*
 * Presents files found on disk as an Android Cursor whose columns mirror the MediaStore file
 * columns. load runs three steps in fixed order: scan walks each configured directory recursively
 * through MediaFileFilter and builds one Row per accepted file, the rows are sorted by
 * case-insensitive path, and associate merges them with a MediaStore query sorted the same way to
 * fill in database ids and added dates. The move methods then walk the sorted list with a
 * ListIterator left just past currentRow, while position tracks the index. Instances come only
 * from the create factories, which set the filters before the first load.
 */
package com.galravo.backup.utils;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.devices.AppSettings;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

@SuppressWarnings("deprecation")
public class FileCursor implements Cursor {

    /*
     * Dedicated class to hold string path values in compliance with platform file system specifications
     */
    private class DirPath implements Comparable<DirPath>{
        private String path = "";

        @Override
        public int compareTo(DirPath another) {
            return path.compareToIgnoreCase(another.toString());
        }

        @Override
        public boolean equals(Object o) {
            return path.equalsIgnoreCase(o.toString());
        }

        @Override
        public int hashCode() {
            // Hashes the lower-cased path so that strings equal ignoring case land in the same
            // bucket.
            return path.toLowerCase().hashCode();
        }

        @Override
        public String toString() {
            return path;
        }

        private DirPath(String value){
            if(value != null && !"".equals(value)){
                // The trailing slash makes the later LIKE prefix "dir%" stop at the directory
                // boundary, e.g. "/sdcard/Pic/%" does not match "/sdcard/Pictures/a.jpg".
                path = value.endsWith("/") ? value : value + "/";
            }
        }
    }

    /**
     * Indices into columns; each must match the position of its name in that array, because Row
     * values and getType use them directly.
     */
    static final int i_id = 0x00;
    static final int i_data = 0x01;
    static final int i_date_added = 0x02;
    static final int i_date_modified = 0x03;
    static final int i_display_name = 0x04;
    static final int i_mime_type = 0x05;
    static final int i_size = 0x06;
    static final int i_title = 0x07;

    /**
     * One file's values, stored by position in an array as long as columns; numeric columns hold
     * Long, the mime type column holds a DBconstans.MimeType or null, and date_added stays null
     * until associate finds a database match.
     */
    static class Row {

        private Object[] values;
        private static final Object placeholder = new Object();

        public Object get(int i) {
            return values[i];
        }

        public void set(int i, Object v) {
            values[i] = v;
        }

        public void set(String n, Object v) {
            // Linear search by exact, case-sensitive column name; an unknown name throws instead
            // of being ignored.
            for(int i=0; i<columns.length; i++){
                if(n.equals(columns[i])){
                    values[i] = v;
                    return;
                }
            }
            throw new IllegalArgumentException(n + ": No such column exist.");
        }

        private Row()
        {
            values = new Object[columns.length];
        }
    }

    DBconstans.MediaType mediaType;
    /**
     * Column names in index order; getColumnNames returns this same array.
     */
    private static final String[] columns = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE
    };
    /**
     * Mime types to exclude; MediaFileFilter rejects files whose extension maps to any of these,
     * and a null array excludes nothing.
     */
    DBconstans.MimeType mimeTypes[];
    /**
     * Masks in the getFlags bit layout; a directory or file having any masked bit is skipped by
     * MediaFileFilter, and 0 accepts all.
     */
    int directoryFlags = 0;
    int fileFlags = 0;
    /**
     * Size bounds in bytes; a negative value disables that bound.
     */
    long minSize = -1;
    long maxSize = -1;

    /**
     * The filter reads this cursor's flag, size and mime type fields, so changes to them take
     * effect on the next scan.
     */
    public FileFilter fileFilter = new MediaFileFilter(this);

    /*
     * Directories to scan
     */
    private HashSet<DirPath> paths;

    /*
     * Instance of Comparator to sort a rows loaded of the file system
     */
    private Comparator<Row> comparator = new PathComparator(this);

    /**
     * Sorted rows backing the cursor; after each successful move the iterator sits just past
     * currentRow, and position is -1 before the first row and items.size() after the last.
     */
    private LinkedList<Row> items = new LinkedList<Row>();
    private ListIterator<Row> iterator = null;
    private Row currentRow = null;
    private int position = -1;

    private DataSetObserver dataSetObserver;
    private ContentResolver resolver;
    private ContentObserver contentObserver;

    /**
     * Number of rows matched to MediaStore records in the latest associate run.
     */
    private int matchedCount = 0;

    /**
     * Scans predefined array of paths for files accepted by the file filter
     *
     * @return number of files found, or -1 if no paths are set
     */
    private int scan() {
        // Without configured paths nothing is scanned and the existing rows are kept.
        if (paths == null)
            return -1;

        // Rows from an earlier load are discarded, so requery rebuilds the list instead of
        // appending to it.
        items.clear();
        for(DirPath dir : paths)
            scanDir(new File(dir.toString()));

        // A fresh iterator and position -1 place the cursor before the first row; any earlier
        // position is lost.
        iterator = items.listIterator();
        position = -1;

        return items.size();
    }

    /**
     * Matches loaded rows with media store records
     * Populates row.id and row.date_added with db values
     * Populates row.mime_type if media type is not defined
     */
    private void associate() {

        // No rows means nothing to match; li.next() below needs at least one row.
        if (paths == null || items.size() == 0)
            return;

        matchedCount = 0;

        /*
         * Select the proper media uri
         */
        Uri mediaUri = null;
        // Only audio, image and video have a MediaStore table here; any other type leaves mediaUri
        // null and skips matching, so ids stay -1.
        switch (mediaType) {
            case audio:
                mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case image:
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case video:
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
        }
        if (mediaUri == null)
            return;

        // The column order fixes the indices read below: 0 id, 1 path, 2 date added, 3 mime type;
        // the path alias gives the sort clause a name.
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA + " AS _data_filepath",
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MIME_TYPE
        };
        String selection = "";
        String[] selectionArgs = new String[paths.size()];
        int argIndex = 0;
        // Builds one "_data LIKE ?" clause per directory joined with OR, each argument being the
        // slash-terminated directory plus "%"; two directories give "_data LIKE ? OR _data LIKE ?"
        // with "/a/%" and "/b/%".
        for(DirPath dir : paths) {
            AppLog.logMessage(Level.INFO, "path: " + dir);
            if(selection.length() > 0)
                selection += " OR ";
            selection += MediaStore.Files.FileColumns.DATA + " LIKE ?";
            selectionArgs[argIndex++] = dir + "%";
        }
        // query media
        Cursor cursor = resolver.query(mediaUri,
                projection, selection, selectionArgs,
                "_data_filepath COLLATE NOCASE ASC");

        // move on with each cursor simultaneously
        ListIterator<Row> li = items.listIterator();
        // The current row is held in a one-element array so advance can replace it.
        Row[] slot = new Row[]{li.next()};

        if (cursor != null && cursor.moveToFirst()) {
            // Merge join: both sides are in ascending case-insensitive path order, so each pass
            // compares the current database path with the current row path and advances the side
            // that is behind, ending when either side runs out.
            this_loop: do {
                // Example: database "/a/b.jpg" against row "/a/c.jpg" is negative, so only the
                // database cursor moves; "/a/d.jpg" against "/a/c.jpg" is positive, so only the
                // row moves.
                int comparison = cursor.getString(1).compareToIgnoreCase(slot[0].get(i_data).toString());
                if (comparison == 0) {
                    slot[0].set(i_id, cursor.getLong(0));
                    slot[0].set(i_date_added, cursor.getLong(2));
                    if(mediaType == null)
                        slot[0].set(i_mime_type, cursor.getString(3));
                    matchedCount++;
                } else {
                    // Logged on every unequal pass, including database records for files the scan
                    // filtered out.
                    AppLog.logMessage(Level.WARNING, "Paths are unequal: db: " + cursor.getString(1) + " row: " + slot[0].get(i_data));
                }

                if (advance(comparison, slot, li, cursor))
                    continue this_loop;
                else
                    break this_loop;
            } while (true);
            // Rows still unmatched keep id -1 and a null date_added.
            if(items.size() > matchedCount)
                AppLog.logMessage(Level.WARNING, "Unable to associate " + (items.size() - matchedCount) + " file items with db items");
        }
        if (cursor != null)
            cursor.close();
    }

    public void setFileFlags(int flags){
        fileFlags = flags;
    }

    /**
     * Recursively collects accepted files under dirFile; listFiles applies MediaFileFilter to
     * directories too, so directories rejected by directoryFlags are never entered, and a null
     * listing, as for a missing or unreadable directory, ends the branch.
     */
    private void scanDir(File dirFile){
        if(dirFile == null)
            return;
        File[] files = dirFile.listFiles(fileFilter);
        if(files == null)
            return;
        for (File file : files)
        {
            if (file.isDirectory()) {
                // Subdirectories of the storage roots and of the configured base path are not
                // entered, though files directly inside them are still collected; the base path is
                // compared with a slash appended.
                if(dirFile.getAbsolutePath().equalsIgnoreCase("/mnt/sdcard") ||
                        dirFile.getAbsolutePath().equalsIgnoreCase("/sdcard")  ||
                        (dirFile.getAbsolutePath() + "/").equalsIgnoreCase(AppSettings.platformConfig.getBasePath()))
                    continue;
                scanDir(file);
            }
            else if (file.isFile()) {
                // Each row starts unmatched with id -1 and a null date_added, which associate
                // fills in later.
                Row row = new Row();
                row.set(i_id, -1L);
                row.set(i_data, file.getAbsolutePath());
                row.set(i_display_name, file.getName());
                row.set(i_date_added, null);
                row.set(i_date_modified, file.lastModified());
                row.set(i_mime_type, getMimeType(file.getName()));
                row.set(i_size, file.length());
                row.set(i_title, file.getName());
                items.add(row);
            }
            else
                AppLog.logMessage(Level.SEVERE, "file: " + file.toURI() + " is probably a link");
        }
    }

    public void setDirectoryFlags(int flags){
        directoryFlags = flags;
    }

    public void setSizeRange(long min, long max){
        // Rejects only when both bounds are positive and inverted: min 100, max 50 throws, while
        // min 100, max -1 sets a lower bound only.
        if(min > 0 && max > 0)
            if(min > max)
                throw new IllegalArgumentException("Min file size [" + min + "] can't be lower then max file size [" + max + "] or set negative in order to disable boundary filtering");

        minSize = min;
        maxSize = max;
    }


    @Override
    public void close() {
        // Drops the rows and iterator; isClosed then reports true.
        items = null;
        iterator = null;
    }

    /**
     * Tests file for hidden, read-only and unreadable states
     *
     * @param f file to test
     * @return bit flags: 1 hidden, 2 not writable, 4 not readable
     */
    public static int getFlags(File f){
        // Example: a hidden, writable file that cannot be read gives 1 | 4 = 5.
        return  (f.isHidden() ? 1 : 0) |
                (f.canWrite()  ? 0 : 2) |
                (f.canRead()  ? 0 : 4) |
                0;
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

        // The buffer's array is replaced by a new one holding the column's text instead of being
        // filled in place; a null buffer still converts the value.
        char[] s = currentRow.get(columnIndex).toString().toCharArray();
        if (buffer != null) {
            buffer.data = s;
            buffer.sizeCopied = s.length;
        }
    }

    @Override
    public void deactivate() {
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return (byte[])currentRow.get(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Exact, case-sensitive match; -1 when absent.
        for(int i=0; i<columns.length; i++){
            if(columns[i].equals(columnName))
                return i;
        }
        return -1;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int ret = getColumnIndex(columnName);
        if(ret == -1) throw new IllegalArgumentException("No such column: " + columnName);
        return ret;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns[columnIndex];
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public double getDouble(int columnIndex) {
        // Numeric getters unbox the stored Long, so they suit only the columns getType reports as
        // integer; a String or MimeType value throws ClassCastException.
        return (Long)currentRow.get(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return (Long)currentRow.get(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        // intValue narrows, so ids or sizes beyond int range wrap.
        return ((Long)currentRow.get(columnIndex)).intValue();
    }

    @Override
    public long getLong(int columnIndex) {
        return (Long)currentRow.get(columnIndex);
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public short getShort(int columnIndex) {
        return ((Long)currentRow.get(columnIndex)).shortValue();
    }

    @Override
    public String getString(int columnIndex) {
        // Null stays null; the mime type column returns the enum's toString.
        return currentRow.get(columnIndex) != null ? currentRow.get(columnIndex).toString() : null;
    }

    @Override
    public int getType(int columnIndex) {
        // Column 5 holds a MimeType enum but is reported as a string, in line with getString.
        switch(columnIndex){
            case i_id:
            case i_date_added:
            case i_date_modified:
            case i_size:
                return FIELD_TYPE_INTEGER;
            default:
                return FIELD_TYPE_STRING;
        }
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public boolean isAfterLast() {
        // position reaches items.size() only when moveToNext runs off the end.
        return position == items.size();
    }

    @Override
    public boolean isBeforeFirst() {
        return position == -1;
    }

    @Override
    public boolean isClosed() {
        // Also true when no scan has yet set the iterator.
        return items == null || iterator == null;
    }

    @Override
    public boolean isFirst() {
        return iterator != null && position == 0;
    }

    @Override
    public boolean isLast() {
        // The position >= 0 check keeps an empty cursor at -1 from counting as last, since size-1
        // is then -1 too.
        return iterator != null && position >= 0 && position == items.size() - 1;
    }

    @Override
    public boolean isNull(int columnIndex) {
        return currentRow.get(columnIndex) == null;
    }

    @Override
    public boolean move(int offset) {
        try {
            // Relative move; targets outside 0..size-1 fail with the position unchanged, e.g. from
            // position 2 in five rows move(3) reaches 5 and returns false.
            int pos = position + offset;
            if(pos < 0 || pos > items.size()-1)
                return false;
            // listIterator(pos) followed by next() yields the row at pos and leaves the iterator
            // just past it, as moveToNext expects.
            iterator = pos < 0 ? items.listIterator() : items.listIterator(pos);
            currentRow = iterator.next();
            position += offset;
            return true;
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to move to position: " + (position + offset), e);
        }
        return false;
    }

    @Override
    public boolean moveToFirst() {
        try {
            // On an empty list next() throws NoSuchElementException, which is logged and becomes
            // false with the position unchanged.
            iterator = items.listIterator();
            currentRow = iterator.next();
            position = 0;
            return true;
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to move to position: " + 0, e);
        }
        return false;
    }

    @Override
    public boolean moveToLast() {

        try {
            // An empty list gives pos -1, and the next() below throws and ends in false.
            int pos = items.size()-1;
            iterator = pos < 0 ? items.listIterator() : items.listIterator(pos);
            currentRow = iterator.next();
            position = pos;
            return true;
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to move to position: " + (items.size()-1), e);
        }
        return false;
    }

    @Override
    public boolean moveToNext() {
        try {
            // No iterator exists before a successful scan or after close.
            if(iterator == null) return false;
            // Running off the end still advances position so it equals items.size() and
            // isAfterLast turns true; currentRow keeps the last row.
            if(!iterator.hasNext()) {
                position++;
                return false;
            }
            currentRow = iterator.next();
            position++;
            return true;
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to move to next: ", e);
        }
        return false;
    }

    @Override
    public boolean moveToPosition(int pos) {

        // Checks 0 <= pos <= size-1 through pos-1: with 3 rows pos 2 gives -1 <= 1 <= 1 and
        // succeeds, while pos 3 gives 2 > 1 and fails.
        int xpos = pos-1;
        if(xpos < -1)
            return false;
        try {
            if(xpos > items.size()-2)
                return false;
            iterator = pos == 0 ? items.listIterator() : items.listIterator(pos);
            currentRow = iterator.next();
            position = pos;
            return true;
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to move to position: " + pos, e);
        }
        return false;
    }

    @Override
    public boolean moveToPrevious() {

        try {
            // At or before the first row there is nothing earlier; otherwise moveToPosition
            // rebuilds the iterator from the list head.
            if(position <= 0)
                return false;
            return moveToPosition(position - 1);
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "Unable to move to previouse: ", e);
        }
        return false;

    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Holds a single observer; registering another replaces it.
        contentObserver  = observer;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObserver = observer;
    }

    @Override
    public Bundle respond(Bundle extras) {
        return null;
    }

    @Override
    public boolean requery() {
        try {
            // Rescans, resorts and rematches from disk and MediaStore; failures are logged and
            // reported as false, leaving whatever rows the failed step had built.
            load();
            return true;
        } catch (Exception e){
            AppLog.logWithThrowable(Level.SEVERE, "Requery operation had failed", e);
        }
        return false;
    }

    @Override
    public void setExtras(Bundle extras) {

    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {

    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        // Clears the stored observer whatever argument is passed.
        contentObserver = null;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObserver = null;
    }

    /**
     * Steps the merge in associate and returns whether both sides still have a current item: a
     * match moves both, a positive comparison (database path later) moves the row, a negative one
     * moves the database cursor; a null slot or an exhausted cursor ends the loop.
     */
    private boolean advance(
            int comparison,
            Row[] slot,
            ListIterator<Row> li,
            Cursor media) {
        if (comparison == 0) {
            slot[0] = li.hasNext() ? li.next() : null;
            return slot[0] != null && media.moveToNext();
        } else if (comparison > 0) {
            slot[0] = li.hasNext() ? li.next() : null;
            return slot[0] != null;
        } else {
            return media.moveToNext();
        }
    }

    /**
     * Extracts mime type by file extension
     *
     * @return mime type, or null if the name has no extension
     */
    public DBconstans.MimeType getMimeType(String name){

        if(name == null)
            return null;

        int pos = name.lastIndexOf(".");
        // A name without a dot, or ending in one, has no extension: "archive" and "photo." both
        // give null, while "a.JPG" passes "JPG" with the cursor's media type to the lookup.
        if(pos == -1 || pos == name.length()-1)
            return null;

        return DBconstans.MimeType.getMimeTypeByExtension(mediaType, name.substring(pos+1));
    }

    private void setPaths (String[] dirs){
        if(dirs == null){
            paths = new HashSet<DirPath>(0);
        }

        paths = new HashSet<DirPath>(dirs.length);
        // Null entries are skipped, and DirPath equality merges paths that differ only in case or
        // a trailing slash.
        for(String path : dirs){
            if(path != null)
                paths.add(new DirPath(path));
        }
    }

    private void load(){
        // The sort must sit between scan and associate, because the merge in associate needs rows
        // in the same ascending case-insensitive order as the query result.
        scan();
        Collections.sort(items, comparator);
        associate();
    }

    /**
     * Class factory method, resolves a content provider to be attached to
     * and array of directory paths from which backup files should be loaded
     *
     * @param resolver of content provider
     * @param folders containing backup files
     * @param type media type of the cursor
     * @param minLength minimal file size, negative to disable
     * @param maxLength maximal file size, negative to disable
     * @return instance of FileCursor
     */
    public static FileCursor create(ContentResolver resolver, String[] folders, DBconstans.MediaType type, long minLength, long maxLength){

        // Defaults exclude files whose extension maps to NOT_SUPPORTED, skip hidden, unwritable or
        // unreadable directories (7), and skip hidden or unreadable files, adding unwritable ones
        // only on SDK 22 and below; SDK 23 gives 0 | 4 | 1 = 5.
        return create(resolver, folders, type,
                new DBconstans.MimeType[]{DBconstans.MimeType.NOT_SUPPORTED},
                7,
                (Build.VERSION.SDK_INT <= 22 ? 2 : 0) | 4 | 1,
                minLength,
                maxLength);
    }

    /**
     * Discard all elements of mimeTypeFilters array in order to accept any type of file to be loaded at the cursor
     *
     * @param resolver of content provider
     * @param paths containing files to load
     * @param type media type of the cursor
     * @param mimeTypesFilter list of mime types to be excluded while loading file paths
     * @param directoryFlags sets directory flags to be ignored of directories that comply to these flags being loaded of the file system
     * @param fileFlags sets files flags to be ignored of files that comply to these flags being loaded of the file system
     * @param minLength minimal file size, negative to disable
     * @param maxLength maximal file size, negative to disable
     * @return instance of FileCursor
     */
    public static FileCursor create(
            ContentResolver resolver,
            String[] paths,
            DBconstans.MediaType type,
            DBconstans.MimeType[] mimeTypesFilter,
            int directoryFlags,
            int fileFlags,
            long minLength,
            long maxLength){

        // Filters are set before load because scan reads them through MediaFileFilter.
        FileCursor cursor = new FileCursor(resolver, paths, type);
        cursor.mimeTypes = mimeTypesFilter;
        cursor.setDirectoryFlags(directoryFlags);
        cursor.setFileFlags(fileFlags);
        cursor.setSizeRange(minLength, maxLength);
        // A failed load is logged and the cursor is still returned, holding whatever rows were
        // built.
        try {
            cursor.load();
        } catch (Exception e){
            AppLog.logFromClassWithThrowable(Level.SEVERE, FileCursor.class, "getMediaCursor", "Unable to compose a file cursor", e);
        }
        return cursor;
    }

    private FileCursor(final ContentResolver resolver, final String[] paths, final DBconstans.MediaType type){

        if(resolver == null)
            throw new NullPointerException("Content resolver must not be NULL");

        /*
         * Any instantiation of FileCursor must contain at least one path to scan
         */
        if(paths == null || paths[0] == null)
            throw new NullPointerException("Instantiation must contain at least one path");

        if(type == null)
            throw new NullPointerException("Media type of this cursor must be defined");

        this.resolver = resolver;
        // setPaths drops later null entries, so only the first entry checked above must be
        // present.
        setPaths(paths);
        mediaType = type;
    }
}
