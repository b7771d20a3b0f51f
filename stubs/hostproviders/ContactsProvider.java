package hostproviders;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: raw contacts, their data rows and the raw-contact entity view that joins the two, with
 * the column names of ContactsContract. Each raw contact is its own aggregate (contact_id =
 * _id). Deleting a raw contact removes its data rows.
 */
public class ContactsProvider extends SqliteProvider {

	private static final Uri BASE = Uri.parse("content://" + ContactsContract.AUTHORITY);

	@Override
	protected String[] schema() {
		StringBuilder dataColumns = new StringBuilder();
		StringBuilder entityColumns = new StringBuilder();
		for (int i = 1; i <= 15; i++) {
			dataColumns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
			entityColumns.append(", d.data").append(i).append(" AS data").append(i);
		}
		return new String[] {
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
						+ " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
						+ " aggregation_mode INTEGER NOT NULL DEFAULT 0)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT,"
						+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0"
						+ dataColumns + ")",
				"CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r.contact_id AS contact_id,"
						+ " r.account_name AS account_name, r.account_type AS account_type, r.deleted AS deleted,"
						+ " d._id AS data_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
						+ " d.is_super_primary AS is_super_primary" + entityColumns
						+ " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id"
		};
	}

	@Override
	protected Target resolve(Uri uri) {
		// Only these paths resolve, so the platform's contacts, lookup and other URIs throw
		// IllegalArgumentException here.
		return pathTarget(uri, BASE, "raw_contacts", "data", "raw_contact_entities");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri inserted = super.insert(uri, values);
		if (inserted != null && uri.getPathSegments().get(0).equals("raw_contacts"))
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE contact_id IS NULL");
		return inserted;
	}

	@Override
	protected void beforeDelete(Target target, String where, String[] whereArgs) {
		// Rows are removed outright here, while the platform provider only sets deleted to 1 when
		// the caller is not a sync adapter.
		if (target.table.equals("raw_contacts"))
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")",
					whereArgs);
	}
}
