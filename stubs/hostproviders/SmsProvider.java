package hostproviders;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.List;

/**
 * Stand-in for the phone's SMS provider (authority sms), which Robolectric lacks: one sms table
 * with the columns of Telephony.Sms, served at content://sms and at the box URIs (inbox, sent,
 * draft, outbox, failed, queued), each of which filters on, and inserts with, its message type;
 * /<id> picks one message. A message inserted without a thread_id joins the thread of an earlier
 * message with the same address, or starts a new one, as the platform's thread lookup does.
 */
public class SmsProvider extends SqliteProvider {

	private static final Uri BASE = Uri.parse("content://sms");

	private static final String[] BOXES = { "inbox", "sent", "draft", "outbox", "failed", "queued" };

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
						+ " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
						+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
						+ " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0)"
		};
	}

	/** Message type of a box name: inbox 1, sent 2, draft 3, outbox 4, failed 5, queued 6. */
	private static int boxType(String box) {
		for (int i = 0; i < BOXES.length; i++)
			if (BOXES[i].equals(box))
				return i + 1;
		return -1;
	}

	@Override
	protected Target resolve(Uri uri) {
		if (!Telephony.Sms.CONTENT_URI.getAuthority().equals(uri.getAuthority()))
			return null;
		List<String> path = uri.getPathSegments();
		String where = null;
		String[] args = new String[0];
		int next = 0;
		if (path.size() > 0 && boxType(path.get(0)) > 0) {
			where = "type = " + boxType(path.get(0));
			next = 1;
		}
		if (path.size() > next) {
			where = and(where, "_id = ?");
			args = new String[] { path.get(next) };
			next++;
		}
		if (path.size() > next)
			return null;
		return new Target("sms", BASE, where, args);
	}

	@Override
	protected void beforeInsert(Target target, ContentValues values) {
		// A missing date stays null here, whereas the platform provider stamps it with the current
		// time.
		if (!values.containsKey("type") && target.where != null && target.where.startsWith("type = "))
			values.put("type", Integer.parseInt(target.where.substring("type = ".length())));
		if (values.get("thread_id") == null) {
			long threadId = 1;
			Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address = ? LIMIT 1",
					new String[] { String.valueOf(values.getAsString("address")) });
			try {
				if (c.moveToFirst()) {
					threadId = c.getLong(0);
				} else {
					c.close();
					c = db.rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
					if (c.moveToFirst())
						threadId = c.getLong(0);
				}
			} finally {
				c.close();
			}
			values.put("thread_id", threadId);
		}
	}
}
