package hostproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Base of the stand-ins for the phone's own content providers (contacts, calendar, SMS), which the
 * host platform holds and Robolectric has none of. Each subclass keeps its rows in an in-memory
 * SQLite database and maps every URI it serves to a table (or view) plus the row filter the URI
 * implies; queries, inserts, updates and deletes are then answered from what was stored. Tests and
 * runs register a subclass for its authority, e.g.
 * Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).
 */
public abstract class SqliteProvider extends ContentProvider {

	protected SQLiteDatabase db;

	/** Where a URI points: the table to read or write, the view to read, and the row filter. */
	protected static final class Target {
		final String table;
		final String readTable;
		final String where;
		final String[] whereArgs;
		/** The URI that inserted rows are appended to. */
		final Uri base;

		Target(String table, String readTable, Uri base, String where, String... whereArgs) {
			this.table = table;
			this.readTable = readTable;
			this.base = base;
			this.where = where;
			this.whereArgs = whereArgs;
		}

		Target(String table, Uri base, String where, String... whereArgs) {
			this(table, table, base, where, whereArgs);
		}
	}

	/** CREATE statements of the tables and views. */
	protected abstract String[] schema();

	/** The target of a URI, or null when this provider does not serve it. */
	protected abstract Target resolve(Uri uri);

	/**
	 * The target of root/table or root/table/<id> for one of the given tables, or null. Reads go to
	 * readTable(table); an id selects that row unless the table takes ids as a parent key.
	 */
	protected Target pathTarget(Uri uri, Uri root, String... tables) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() || path.size() > 2 || !Arrays.asList(tables).contains(path.get(0)))
			return null;
		String table = path.get(0);
		Uri base = Uri.withAppendedPath(root, table);
		if (path.size() == 2 && !isParentKey(table))
			return new Target(table, readTable(table), base, "_id = ?", path.get(1));
		return new Target(table, readTable(table), base, null);
	}

	/** The table or view that reads of a table go to. */
	protected String readTable(String table) {
		return table;
	}

	/** Whether an id after this table names a parent row rather than a row of the table. */
	protected boolean isParentKey(String table) {
		return false;
	}

	/** Lets a subclass fill in values the platform provider would compute on insert. */
	protected void beforeInsert(Target target, ContentValues values) {
	}

	/** Lets a subclass remove rows that depend on the rows about to be deleted. */
	protected void beforeDelete(Target target, String where, String[] whereArgs) {
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema())
			db.execSQL(sql);
		return true;
	}

	private Target target(Uri uri) {
		Target target = resolve(uri);
		if (target == null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return target;
	}

	protected static String and(String first, String second) {
		if (TextUtils.isEmpty(first))
			return second;
		if (TextUtils.isEmpty(second))
			return first;
		return "(" + first + ") AND (" + second + ")";
	}

	protected static String[] concat(String[] first, String[] second) {
		if (first == null || first.length == 0)
			return second;
		if (second == null || second.length == 0)
			return first;
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target target = target(uri);
		// No permission is checked here, while the platform providers require READ_CONTACTS,
		// READ_CALENDAR or READ_SMS.
		return db.query(target.readTable, projection, and(target.where, selection),
				concat(target.whereArgs, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target target = target(uri);
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		beforeInsert(target, row);
		// No change is announced here: unlike the platform providers, inserts, updates and deletes
		// never call notifyChange, and cursors carry no notification URI, so ContentObservers
		// never fire.
		long id = db.insert(target.table, "_id", row);
		return id < 0 ? null : ContentUris.withAppendedId(target.base, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target target = target(uri);
		return db.update(target.table, values, and(target.where, selection), concat(target.whereArgs, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target target = target(uri);
		String where = and(target.where, selection);
		String[] whereArgs = concat(target.whereArgs, selectionArgs);
		beforeDelete(target, where, whereArgs);
		return db.delete(target.table, where, whereArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, while the platform providers return a MIME type for each URI they
		// serve.
		return null;
	}
}
