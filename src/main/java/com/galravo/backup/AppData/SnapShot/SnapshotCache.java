/*
 * Keeps a local SQLite cache of snapshot listings, their paged item lists and item thumbnails,
 * behind one process-wide instance from getInstance. Snapshot rows are refreshed by saveSnapshot
 * or saveSnapshots, which first drop rows older than ten days or rows whose modification date no
 * longer matches. Because onOpen switches foreign keys on, removing a snapshot or a page also
 * removes its pages and items. Pages are written by saveSnapshotItems, which needs the snapshot
 * row to exist already, and are read back by loadPage. Thumbnails are stored as files in a private
 * directory and indexed by the thumbnails table; each thumbnail load or save first runs a
 * throttled expiry sweep.
 */
package com.galravo.backup.AppData.SnapShot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.request.TaskStatus;
import com.galravo.backup.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class SnapshotCache extends SQLiteOpenHelper
{
	/**
	 * The ordinal of each constant is what the dataType column stores (BLOB is 0, FILE_NAME is 1),
	 * and loadThumbnail maps it back with values(); reordering the constants would change the
	 * meaning of rows already stored.
	 */
	enum ThumbnailType
	{
		BLOB,
		FILE_NAME
	}

    public interface TableSpec {}

    public interface TableMarker {}

	public static class SnapshotsTable implements TableSpec, TableMarker {

		/**
		 * Builds the parent table. snapshot_id is UNIQUE, so findSnapshotId can take the first
		 * match. creation_date is set only when the row is first inserted and drives the ten-day
		 * expiry.
		 */
		static String createTableSql() {
			StringBuilder out = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			out.append("snapshots");
			out.append(" (");

			out.append("_id").append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT").append(",");
			out.append("snapshot_id").append(" TEXT").append(" NOT NULL").append(" UNIQUE").append(",");
			out.append("type").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("last_modified").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("title").append(" TEXT").append(",");
			out.append("empty_message").append(" TEXT").append(",");
			out.append("creation_date").append(" INTEGER").append(" DEFAULT ").append(0);

			out.append(");");
			return out.toString();
		}

		static String dropTableSql() {
			return "DROP TABLE IF EXISTS " + "snapshots";
		}
	}


	public static class PagesTable implements TableSpec, TableMarker {

		/**
		 * Each page row belongs to one snapshot row through fr_snapshot_id. With foreign keys on,
		 * deleting the snapshot cascades to its pages. Pages are keyed in practice by snapshot,
		 * parent and a page number that starts at 1.
		 */
		static String createTableSql() {
			StringBuilder out = new StringBuilder("CREATE TABLE IF NOT EXISTS ");

			out.append("snapshots_items_pages");
			out.append(" (");

			out.append("_id").append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT").append(",");
			out.append("fr_snapshot_id").append(" INTEGER").append(",");
			out.append("parent").append(" TEXT").append(",");
			out.append("total_count").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("page").append(" INTEGER").append(" DEFAULT ").append(1).append(",");
			out.append("streaming_enabled").append(" INTEGER").append(" DEFAULT ").append(1).append(",");
			out.append("FOREIGN KEY(").append("fr_snapshot_id").append(") REFERENCES ");
			out.append("snapshots").append("(").append("_id").append(")");
			out.append(" ON DELETE CASCADE");

			out.append(");");
			return out.toString();
		}

		static String dropTableSql() {
			return "DROP TABLE IF EXISTS " + "snapshots_items_pages";
		}
	}


	public static class ItemsTable implements TableSpec, TableMarker {

		/**
		 * Item rows hang off a page through page_id and cascade away with it. thumbnail and
		 * transcode hold TaskStatus ordinals written by saveSnapshotItems and updateItemMedia.
		 * has_original is stored as 1 or 0.
		 */
		static String createTableSql() {
			StringBuilder out = new StringBuilder("CREATE TABLE IF NOT EXISTS ");

			out.append("snapshots_items");
			out.append(" (");

			out.append("_id").append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT").append(",");
			out.append("page_id").append(" INTEGER").append(",");
			out.append("size").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("type").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("subtype").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("item_id").append(" TEXT").append(" NOT NULL").append(",");
			out.append("name").append(" TEXT").append(",");
			out.append("snapshotid").append(" TEXT").append(" NOT NULL").append(",");
			out.append("lastmod").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("clientpath").append(" TEXT").append(",");
			out.append("mimetype").append(" TEXT").append(",");
			out.append("thumbnail").append(" INTEGER").append(" DEFAULT ").append(2).append(",");
			out.append("transcode").append(" INTEGER").append(" DEFAULT ").append(2).append(",");
			out.append("transcode_name").append(" TEXT").append(",");
			out.append("transcode_size").append(" INTEGER").append(" DEFAULT ").append(0).append(",");
			out.append("has_original").append(" INTEGER").append(" DEFAULT ").append(1).append(",");
			out.append("city").append(" TEXT").append(",");
			out.append("FOREIGN KEY(").append("page_id").append(") REFERENCES ");
			out.append("snapshots_items_pages").append("(").append("_id").append(")");
			out.append(" ON DELETE CASCADE");
			out.append(");");
			return out.toString();
		}

		static String dropTableSql() {
			return "DROP TABLE IF EXISTS " + "snapshots_items";
		}
	}

	/**
	 * Filled in by loadPage, which sets the private fields directly. It is an inner class, so it
	 * is tied to the cache instance.
	 */
	public class SnapshotPage {
		private String snapshotId;
		private String parent;
		private int totalCount;
		private boolean streamingEnabled;
		private Vector<SnapShotItem2> items = new Vector<SnapShotItem2>();

		public Vector<SnapShotItem2> getItems() {
			return items;
		}

		public String getSnapshotId() {
			return snapshotId;
		}

		public boolean isStreamingEnabled() {
			return streamingEnabled;
		}

		public String getParent() {
			return parent;
		}

		public int getTotalCount() {
			return totalCount;
		}
	}

	/**
	 * Lazily created by getInstance; the Context passed on the first call is the one kept for the
	 * life of the process.
	 */
	private static SnapshotCache instance;
	private final Context context;
	private File thumbDir = null;
	/**
	 * Starts at 0, so the first sweep after start-up always runs. It is volatile because loads and
	 * saves may come from different threads.
	 */
	private volatile long lastCleanupTime = 0;
	
    /**
     * Synchronized so that concurrent first callers share one helper, and so one database
     * connection pool.
     */
    public static synchronized SnapshotCache getInstance(Context context) {
        if (instance == null)
            instance = new SnapshotCache(context);

        return instance;
    }

    /**
     * Deletes all cached pages and items and reinitialises the thumbnail directory.
     */
    public void clearAll() {
    	// Pages are deleted first, which cascades to their items. The explicit items delete then
    	// removes any rows that were left without a page. Snapshot rows and thumbnail rows are
    	// kept.
    	SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from snapshots_items_pages");
        db.execSQL("delete from snapshots_items");
		// Only re-resolves the directory; thumbnail files already in it are not removed here.
		initThumbDir();
	}

	/**
	 * Holds just the columns deleteModifiedSnapshots needs to compare the cached rows against the
	 * server list. It reads them by column name, so the cursor must include those four columns.
	 */
	private static class SnapshotRow
	{
		long rowId = -1;
		private String snapshotId = null;
		private long lastModified;
		private long creationDate;
		
		protected SnapshotRow(Cursor c)
		{
			rowId = c.getLong(c.getColumnIndex("_id"));
			snapshotId = c.getString(c.getColumnIndex("snapshot_id"));
			lastModified = c.getLong(c.getColumnIndex("last_modified"));
			creationDate = c.getLong(c.getColumnIndex("creation_date"));
		}
	}

	private SnapshotCache(Context context)
	{
		// Version 6. Opening a database created with a lower version runs onUpgrade, which drops
		// and rebuilds every table.
		super(context, "snapshot.db", null, 6);
		this.context = context;
        initThumbDir();
	}

	private void initThumbDir() {
		// getDir creates the directory if it does not exist, which is why onUpgrade calls this
		// again after deleting the folder.
		thumbDir = context.getDir("thumbs", Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The thumbnails table has a composite key, so REPLACE in saveThumbnail overwrites the
		// entry for the same snapshot and item. recordLastTouchTime is what the seven-day expiry
		// compares against.
		db.execSQL("CREATE TABLE IF NOT EXISTS thumbnails (snapshotID TEXT,itemID TEXT,sourceFileSize INTEGER,data BLOB,dataType INTEGER,recordLastTouchTime INTEGER, PRIMARY KEY (snapshotID,itemID));");

		db.execSQL(SnapshotsTable.createTableSql());
		db.execSQL(PagesTable.createTableSql());
		db.execSQL(ItemsTable.createTableSql());
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// SQLite ships with foreign keys off and the setting is per connection, so the ON DELETE
		// CASCADE clauses only work when this runs on each writable open.
		if (!db.isReadOnly())
			db.execSQL("PRAGMA foreign_keys=ON;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion == newVersion)
			return;
		// Databases from version 5 or earlier also carry legacy tables and a legacy snapshots
		// folder, and these are removed before the common rebuild.
		if (oldVersion <= 5) {
			db.execSQL("DROP TABLE IF EXISTS snapshots");
			db.execSQL("DROP TABLE IF EXISTS snapshotsContent");
			FileUtils.deleteRecursively(context.getDir("snapshots", Context.MODE_PRIVATE));
		}
		// Every upgrade discards all cached data and thumbnail files instead of migrating them,
		// then recreates the schema through onCreate.
		db.execSQL("DROP TABLE IF EXISTS thumbnails");
		db.execSQL(SnapshotsTable.dropTableSql());
		db.execSQL(PagesTable.dropTableSql());
		db.execSQL(ItemsTable.dropTableSql());
		FileUtils.deleteRecursively(thumbDir);
		onCreate(db);
		initThumbDir();
	}

	private String thumbFileName(String snapshotId, String itemId)
	{
		// For example, snapshot "s1" and item "42" give "s1_42.thm". Underscores inside either id
		// could make two different pairs produce the same name.
		return snapshotId + "_" + itemId + ".thm";
	}

	/**
	 * Canonicalising both paths and requiring a prefix match with the directory plus a separator
	 * rejects names that resolve outside the directory, such as "../x.thm" or absolute paths. Both
	 * a failed check and an I/O error surface as IllegalArgumentException, which callers catch.
	 */
	private String resolvePath(File dir, String filename)
	{
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (!new File(dir, filename).getCanonicalPath().startsWith(base))
				throw new IllegalArgumentException("Invalid thumbnail file name: " + filename);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid thumbnail file name: " + filename, e);
		}
		return dir.getAbsolutePath() + "/" + filename;
	}

	private boolean deleteThumbnailFile(String thumbFileName)
	{
		File thumb = new File(resolvePath(thumbDir, thumbFileName));
		// A missing file reports false, which cleanExpiredThumbnails treats the same as a failed
		// delete.
		if (!thumb.exists()) return false;
		return thumb.delete();
	}

	private synchronized void cleanExpiredThumbnails()
	{
		// runs at most once every four hours
		if (Math.abs(System.currentTimeMillis() - lastCleanupTime) < TimeUnit.HOURS.toMillis(4))
			return;
		
		Cursor cursor = null;
		
		try
		{
			// Only FILE_NAME entries have files on disk, and for those the data column holds the
			// file name. The cutoff is seven days before now.
			cursor = this.getReadableDatabase().query("thumbnails", new String[] { "data" }, "recordLastTouchTime < " + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)) + " AND dataType = " + ThumbnailType.FILE_NAME.ordinal(), null, null, null, null);
			
			while (cursor.moveToNext()) if (!deleteThumbnailFile(cursor.getString(0))) throw new Exception ("Unable to delete file: " + cursor.getString(0));
		}
		catch (Exception e)
		{
			AppLog.logWithThrowable(Level.SEVERE, "Caching error:", e);
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
			
		// Runs even if the file loop failed, and removes expired rows of both storage types.
		int num = this.getWritableDatabase().delete("thumbnails", "recordLastTouchTime < " + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)), null);
		   
		AppLog.logMessage(Level.INFO, "Deleted " + num + " as a result of thumbnail cache clearing");
		// Set only after a completed pass. If the row delete throws, the next call tries again.
		lastCleanupTime = System.currentTimeMillis();
	}

    private Cursor queryThumbnail(String snapshotId, String itemId) {

        return getReadableDatabase().query("thumbnails",
                new String[]{"sourceFileSize", "data", "dataType"},
                "snapshotID = ? AND itemID = ?",
                new String[]{snapshotId, itemId}, null, null, null);
    }

	/**
	 * Returns null when there is no row, when the data is empty or the file is missing (and the
	 * row is then dropped), or on any exception, which is logged. A successful read refreshes
	 * recordLastTouchTime so the entry survives the seven-day expiry.
	 */
	public Bitmap loadThumbnail(String snapshotId, String itemId) {
        cleanExpiredThumbnails();

		Cursor cursor = null;
		try {
			cursor = queryThumbnail(snapshotId, itemId);
			if (!cursor.moveToFirst())
				return null;
				
			ThumbnailType type = ThumbnailType.values()[cursor.getInt(2)];
				
			ContentValues vals = new ContentValues(1);
			vals.put("recordLastTouchTime", System.currentTimeMillis());
				
			// The touch is written before decoding, so an entry whose bitmap fails to decode still
			// counts as recently used.
			getWritableDatabase().update("thumbnails", vals, "snapshotID = ? AND itemID = ?", new String[]{snapshotId, itemId});
				
			switch (type) {
				case BLOB:
					byte[] data = cursor.getBlob(1);
					if (data == null || data.length == 0) {
						if (getWritableDatabase().delete("thumbnails", "snapshotID = ? AND itemID = ?", new String[]{snapshotId, itemId}) > 0)
							AppLog.logMessage(Level.INFO, "Blob thumbnail data is corrupt");
						return null;
					}
					return BitmapFactory.decodeByteArray(data, 0, data.length);

				case FILE_NAME:
					// The existence check uses the name rebuilt from the ids, while the decode
					// uses the name stored in the row. These agree for rows written by
					// saveThumbnail, which stores that same name.
					File thumbnail = new File(resolvePath(thumbDir, thumbFileName(snapshotId, itemId)));
					if (!thumbnail.exists()) {
						if (getWritableDatabase().delete("thumbnails", "snapshotID = ? AND itemID = ?", new String[]{snapshotId, itemId}) > 0)
							AppLog.logMessage(Level.INFO, "File thumbnail snapShotID=" + snapshotId +
									"itemId" + itemId + "data is corrupt and had been deleted");
						return null;
					}

					return BitmapFactory.decodeFile(resolvePath(thumbDir, cursor.getString(1)));
			}
		}
		catch (Exception e)
		{
			AppLog.logWithThrowable(Level.WARNING, "Unable to retrieve thumbnail for snapshotID: " + snapshotId + " and itemID: " + itemId, e);
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Always stores thumbnails as files. The row replace and the file write share one transaction,
	 * so if opening or writing the file throws, the REPLACE is rolled back and any earlier entry
	 * for the pair stays in place. A null data array also ends in that rollback, through the
	 * exception it causes.
	 */
	public void saveThumbnail(String snapshotId, String itemId, byte[] data)
	{
        cleanExpiredThumbnails();

		String filename = thumbFileName(snapshotId, itemId);

		SQLiteDatabase db = this.getWritableDatabase();
	    db.beginTransaction();
		
	    BufferedOutputStream bos = null;
		try {
			this.getWritableDatabase().execSQL("REPLACE INTO thumbnails (snapshotID, itemID, sourceFileSize, data, dataType, recordLastTouchTime)"
					+ " VALUES (?,?,?,?,?,?)",
					new Object[]{ snapshotId, itemId, 0, filename, ThumbnailType.FILE_NAME.ordinal(), System.currentTimeMillis()});
			bos = new BufferedOutputStream(new FileOutputStream(resolvePath(thumbDir, filename)));
			bos.write(data, 0, data.length);
			bos.close();
			// Reached only after the stream is closed, so the row is committed only once the bytes
			// have been flushed to disk.
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			AppLog.logWithThrowable(Level.WARNING, "Unable to store thumbnail snapshotID=" + snapshotId + " itemsID="+itemId, e);
		}
		finally
		{
			try { if (bos != null) bos.close(); } catch (Exception e2) {}
			db.endTransaction();
		}
	}

	/**
	 * Deletes snapshots whose creation_date is ten or more days old, and their pages and items
	 * cascade with them. For example, a row created 11 days ago is removed even if it was updated
	 * yesterday, because updates never touch creation_date.
	 */
	private int deleteExpiredSnapshots(SQLiteDatabase db)
    {
        try {
            String[] query_params = new String[]{
					String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10))
            };

            return db.delete("snapshots", "creation_date<=?", query_params);
        }
        catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "deleting expired from table snapshots failed", e);
            return 0;
        }
    }

    /**
     * A cached row is removed when no server snapshot shares its id, or when the first one that
     * does has a different modification date. For example, cached A with date 5 and B with date 7,
     * against server A with 5 and B with 8, deletes only B's row, and B's pages go with it. It
     * returns the number of rows removed, or 0 on error.
     */
    private int deleteModifiedSnapshots(SQLiteDatabase db, Vector<SnapShot> snapshots, Vector<SnapshotRow> cachedSnapshots)
    {
        ArrayList<Long> idsToDelete = new ArrayList<>();

        for (SnapshotRow cached_snap : cachedSnapshots)
        {
            boolean hasSnapshotOnServer = false;
            for (SnapShot snapshot : snapshots)
            {
                if (!cached_snap.snapshotId.equals(snapshot.getSnapshotId())) {
                    continue;
                }
                hasSnapshotOnServer = true;
                if (cached_snap.lastModified != snapshot.getModificationDate()) {
                    idsToDelete.add(cached_snap.rowId);
                }
                break;//we validate only the 1st match
            }
            if (!hasSnapshotOnServer) {
                idsToDelete.add(cached_snap.rowId);
            }
        }

        // The ids are row ids read as longs, so they can be joined straight into the IN list
        // without binding.
        String [] newParams = {
                TextUtils.join(", ", idsToDelete)
        };

        try {
            return db.delete("snapshots", "_id IN ("+newParams[0]+")", null);
        }
        catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "cleaning modified or unused from table snapshots" +
                    "failed", e);
            return 0;
        }
    }

    /**
     * Runs in one transaction. Any exception skips setTransactionSuccessful, so the whole batch is
     * rolled back. Ids that are empty or "0" are never cached.
     */
    private void upsertSnapshots(SQLiteDatabase db, Vector<SnapShot> snapshots)
    {
        db.beginTransaction();

        try
        {
            for (SnapShot snapshot : snapshots) {
                if (TextUtils.isEmpty(snapshot.getSnapshotId()) || "0".equals(snapshot.getSnapshotId())) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                cv.put("snapshot_id", snapshot.getSnapshotId());

                if (snapshot.getType() != null)
                    cv.put("type", snapshot.getType().ordinal());
                cv.put("last_modified", snapshot.getModificationDate());
                cv.put("title", snapshot.getName());
                cv.put("empty_message", snapshot.getExtra());

                String updateClause = "snapshot_id=?";
                String [] upd_params = {snapshot.getSnapshotId()};
                // An update is tried first so an existing row keeps its _id, and with it the pages
                // that reference it. Only a new row gets creation_date, which starts its ten-day
                // lifetime.
                if (db.update("snapshots", cv, updateClause, upd_params) < 1) {
                    cv.put("creation_date", System.currentTimeMillis());
                    db.insertOrThrow("snapshots", null, cv);
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e) {

		}
        finally {
            db.endTransaction();
        }
    }


    public void saveSnapshot(SnapShot snapshot) {
        SQLiteDatabase db = this.getWritableDatabase();

        deleteExpiredSnapshots(db);

        try {
            String [] deleteParams = {snapshot.getSnapshotId(), String.valueOf(snapshot.getModificationDate())};

            // A cached copy whose modification date differs is dropped before the upsert, along
            // with its cached pages. The upsert then re-inserts it with a fresh creation date,
            // while an unchanged copy is only updated.
            db.delete("snapshots", "snapshot_id=? AND last_modified!=?", deleteParams);
        }
        catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "deleting unused or modified from snapshots " +
                    "failed", e);
        }
        Vector<SnapShot> snapshots = new Vector<>();
        snapshots.add(snapshot);
        upsertSnapshots(db, snapshots);
    }

    /**
     * Treats the argument as the full server listing: cached snapshots absent from it are deleted.
     * An empty vector therefore means every surviving cached row is discarded by
     * deleteModifiedSnapshots.
     */
    public void saveSnapshots(Vector<SnapShot> snapshots)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        deleteExpiredSnapshots(db);

        Vector<SnapshotRow> cachedSnapshots = new Vector<>();
        Cursor c = null;
        try {
            c = db.query("snapshots", null, null, null, null, null, null);
            while (c.moveToNext()) {
                try {						 
        			// A row that cannot be read is skipped, so deleteModifiedSnapshots never sees
        			// it and it is not deleted in this pass.
        			cachedSnapshots.add(new SnapshotRow(c));
        		}
        		catch (Exception e) {
        		}
            }
        }
        catch (Exception e) {
        }
        finally {
            if (c != null) {
                c.close();
            }
        }

        deleteModifiedSnapshots(db, snapshots, cachedSnapshots);

        upsertSnapshots(db, snapshots);
    }


    /**
     * A page_number above 0 removes that one page; 0 or a negative number removes every page under
     * that parent. An unknown snapshot (-1) deletes nothing. Item rows go with their pages through
     * the cascade.
     */
    private int deletePageRecords(SQLiteDatabase db, long snap_db_id, String parent, int page_number) {
        if (snap_db_id == -1)
            return 0;

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("fr_snapshot_id").append("=?");
        whereClause.append(" AND ").append("parent").append("=?");

        String[] whereArgs;

        if (page_number > 0) {
            whereClause.append(" AND ").append("page").append("=?");
            whereArgs = new String[] {
                    String.valueOf(snap_db_id),
                    parent,
                    String.valueOf(page_number)
            };
        }
        else {
            whereArgs = new String[] {
                    String.valueOf(snap_db_id),
                    parent
            };
        }
        int deleted = 0;
        try {
            deleted = db.delete("snapshots_items_pages", whereClause.toString(), whereArgs);
        }
        catch (Exception e) {
            AppLog.logWithThrowable(Level.WARNING, "deleting from table " + "snapshots_items_pages"
                    + " failed", e);
        }
        return deleted;
    }

    public int deletePages(String snapshot_id, String parent, int page_number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Null becomes the empty string so the lookup matches pages that were saved with a null
        // parent, which saveSnapshotItems stores the same way.
        parent = (parent == null) ? "" : parent;
        long snap_db_id = findSnapshotId(db, snapshot_id);
        return deletePageRecords(db, snap_db_id, parent, page_number);
    }

    /**
     * Passing -1 selects the branch in deletePageRecords that drops every page for this snapshot
     * and parent.
     */
    public int deleteAllPages(String snapshot_id, String parent) {
        return deletePages(snapshot_id, parent, -1);
    }
	
    /**
     * Returns null for an empty id, a page number below 1, an unknown snapshot, a missing page, or
     * a page that has no items. A page saved with an empty item list therefore reads back as null
     * rather than as an empty page.
     */
    public SnapshotPage loadPage(String snapshot_id, String parent, int page_number) {
        if (TextUtils.isEmpty(snapshot_id) || page_number < 1)
            return null;
	
		Cursor c = null;
		Cursor pagesCursor = null;
		parent = (parent == null) ? "" : parent;
		SnapshotPage result = new SnapshotPage();


        // Opened writable even though only reads follow, so the connection goes through onOpen
        // like the others.
        SQLiteDatabase db = this.getWritableDatabase();

        long snap_db_id = findSnapshotId(db,snapshot_id);
        if (snap_db_id == -1)
        	return null;

        long pageDbId = -1;

        try {
            String[] where_params = new String[]{
                    String.valueOf(snap_db_id),
                    parent,
                    String.valueOf(page_number)
            };
            String sel = "fr_snapshot_id=? AND parent=? AND page=?";
            pagesCursor = db.query("snapshots_items_pages", null, sel, where_params, null, null, null);

            if (pagesCursor.moveToFirst()) {
                pageDbId = pagesCursor.getLong(pagesCursor.getColumnIndex("_id"));
                result.snapshotId = snapshot_id;
                result.parent = pagesCursor.getString(pagesCursor.getColumnIndex("parent"));
                result.totalCount = pagesCursor.getInt(pagesCursor.getColumnIndex("total_count"));
                // The column holds 1 or 0 as written by insertPage, and only 1 reads as true.
                result.streamingEnabled = pagesCursor.getInt(pagesCursor.getColumnIndex("streaming_enabled")) == 1;
            }
        }
        catch (Exception e) {
            pageDbId = -1;
        }
        finally {
            if (pagesCursor != null) {
                pagesCursor .close();
            }
        }

        if (pageDbId == -1)
            return null;
			
		try
		{
			c = db.query("snapshots_items", null, "page_id"+"=?", new String[] { String.valueOf(pageDbId) }, null, null, null);

			while (c.moveToNext())
			{
				try
				{

					// Values are taken back in the order the constructor expects. lastmod is 0 for
					// items saved without a modification date, and has_original turns back into a
					// boolean by comparing to 1.
					SnapShotItem2 snap_item = new SnapShotItem2(
						c.getString(c.getColumnIndex("snapshotid")),
						c.getString(c.getColumnIndex("item_id")),
						c.getLong(c.getColumnIndex("size")),
						c.getInt(c.getColumnIndex("type")),
						c.getInt(c.getColumnIndex("subtype")),
						c.getString(c.getColumnIndex("name")),
						c.getLong(c.getColumnIndex("lastmod")),
						c.getString(c.getColumnIndex("clientpath")),
						c.getString(c.getColumnIndex("mimetype")),
						c.getInt(c.getColumnIndex("thumbnail")),
						c.getInt(c.getColumnIndex("transcode")),
						c.getString(c.getColumnIndex("transcode_name")),
						c.getLong(c.getColumnIndex("transcode_size")),
						c.getInt(c.getColumnIndex("has_original")) == 1,
						c.getString(c.getColumnIndex("city"))
					);
						
					result.items.add(snap_item);
				}
				catch (Exception e)
				{
					// A bad row is logged and skipped, so the page comes back with the items that
					// did parse.
					AppLog.logWithThrowable(Level.WARNING, "Failed to parse snap item from db", e);
				}
			}
		} finally {
            if (c != null) {
                c.close();
            }
        }
		return (result.items.size() != 0) ? result : null;
	}

	/**
	 * The snapshot must already be cached through saveSnapshot or saveSnapshots, otherwise nothing
	 * is written. The page row is replaced before the items are inserted, so saving the same page
	 * twice leaves only the second set of items. The page row is committed even when the items
	 * list is empty.
	 */
	public void saveSnapshotItems(String snapshot_id,
									String parent,
									int total_count,
									int page_number,
									boolean streamingEnabled,
									Vector<SnapShotItem2> items) {
		if (TextUtils.isEmpty(snapshot_id))
			return;
		parent = (parent == null) ? "" : parent;
		SQLiteDatabase db = this.getWritableDatabase();
		long pageDbId = insertPage(db, snapshot_id, parent, total_count, page_number, streamingEnabled);
		if (pageDbId == -1) {
			AppLog.logMessage(Level.WARNING, "Can't save snapshot page items; page_id is -1.");
			return;
		}
		if (items == null || items.size() == 0)
			return;
		try {
			// All items go in one transaction. A failing insert rolls back every item of this
			// call, but the page row created by insertPage stays committed.
			db.beginTransaction();
			for (SnapShotItem2 i : items) {
				 ContentValues cv = new ContentValues();
				cv.put("page_id", pageDbId);
				cv.put("size", i.getSize());
				if (i.getType() != null)
					cv.put("type", i.getType().ordinal());
				if (i.getContentType() != null)
					cv.put("subtype", i.getContentType().bitWise);
				cv.put("item_id", i.getId());
				cv.put("name", i.getName());
				// Items without their own snapshot id inherit the page's snapshot id. The column
				// is NOT NULL, and updateItemMedia matches on it.
				cv.put("snapshotid", (i.getSnapshotId() == null ? snapshot_id : i.getSnapshotId()));
				
				if (i.getModified() != null) // may be null
					cv.put("lastmod", i.getModified().getTime());

				cv.put("clientpath", i.getLocalPath());
				cv.put("mimetype", i.getMimeType());
				// Both status getters must return non-null, since ordinal() is called on them; a
				// null here throws and rolls back the whole item batch.
				cv.put("thumbnail", i.getThumbnailStatus().ordinal());
				cv.put("transcode", i.getTranscodeStatus().ordinal());
				cv.put("transcode_name", i.getTranscodeName());
				cv.put("transcode_size", i.getTranscodeSize());
				cv.put("has_original", i.hasOriginal() ? 1 : 0);
				cv.put("city", i.getCity());

				db.insertOrThrow("snapshots_items", null, cv);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Failed to save snapshot items to db.", e);
		} finally {
			db.endTransaction();
		}
    }

    /**
     * Returns the new page row id, or -1 if the snapshot is not cached or the insert fails. For
     * example, saving page 2 of parent "" first deletes the existing page 2 for that parent, along
     * with its items. A page_number of 0 or less would instead clear every page of that parent
     * before inserting.
     */
    private long insertPage(SQLiteDatabase db, String snapshot_id, String parent, int total_count, int page_number, boolean streamingEnabled) {
        long snapshotDbId = findSnapshotId(db, snapshot_id);
        if (snapshotDbId == -1)
            return -1;
        deletePageRecords(db, snapshotDbId, parent, page_number);
        long result = -1;
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();

            cv.put("fr_snapshot_id", snapshotDbId);
            cv.put("parent", parent);
            cv.put("total_count", total_count);
            cv.put("page", page_number);
            cv.put("streaming_enabled", streamingEnabled ? 1 : 0);

            result = db.insertOrThrow("snapshots_items_pages", null, cv);

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Failed to create snapshot items page in db.", e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns the local _id for a server snapshot id, or -1 when it is not cached or the query
     * throws. Callers use -1 to stop before touching the page tables.
     */
    private long findSnapshotId(SQLiteDatabase db, String snapshot_id)
	{
        long result = -1;
		Cursor c = null;
		try
		{
			c = db.query("snapshots", new String[] {"_id"}, "snapshot_id=?", new String[] {snapshot_id}, null, null, null);
			if (c.moveToFirst()) {
                result = c.getLong(0); // we assume snapshot_id is unique
            }
		}
        catch (Exception e) {
		} finally {
			if (c != null) {
                c.close();
            }
		}
        return result;
	}

	/**
	 * Updates every cached copy of the item across all pages and parents, and returns how many
	 * rows changed. Empty ids return 0 without opening the database. Both TaskStatus arguments
	 * must be non-null, since their ordinals are stored.
	 */
	public synchronized int updateItemMedia(String snapshot_id, String item_id, boolean has_original, String transcode_name, long transcode_size, TaskStatus transcodeStatus, TaskStatus thumbnailStatus)
	{
		if (TextUtils.isEmpty(snapshot_id) || TextUtils.isEmpty(item_id)) return 0;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("thumbnail", thumbnailStatus.ordinal());
		values.put("transcode", transcodeStatus.ordinal());
		values.put("transcode_name", transcode_name);
		values.put("transcode_size", transcode_size);
		values.put("has_original", has_original ? 1 : 0);
		
		return db.update("snapshots_items", values, "snapshotid=? AND item_id=?", new String[] { snapshot_id, item_id });
	}
}
