package hostproviders;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: calendars, events, reminders and attendees with the column names of CalendarContract
 * (calendars also carry the _sync_account, _sync_account_type and displayName columns of the old
 * hidden android.provider.Calendar). Events are read through a view that adds the calendar's
 * time zone, as the platform's events view does. Deleting an event removes its reminders and
 * attendees. An insert into attendees/<event id> stores the attendee row as given.
 */
public class CalendarProvider extends SqliteProvider {

	private static final Uri BASE = Uri.parse("content://" + CalendarContract.AUTHORITY);

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT,"
						+ " account_name TEXT, account_type TEXT, calendar_timezone TEXT, visible INTEGER DEFAULT 1,"
						+ " _sync_account TEXT, _sync_account_type TEXT, displayName TEXT)",
				"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
						+ " eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
						+ " allDay INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0,"
						+ " hasAttendeeData INTEGER NOT NULL DEFAULT 0, rrule TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
				"CREATE VIEW view_events AS SELECT e.*, c.calendar_timezone AS calendar_timezone"
						+ " FROM events e LEFT JOIN calendars c ON e.calendar_id = c._id",
				"CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER,"
						+ " minutes INTEGER)",
				"CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT,"
						+ " attendeeEmail TEXT, attendeeType INTEGER, attendeeStatus INTEGER, attendeeRelationship INTEGER)"
		};
	}

	@Override
	protected Target resolve(Uri uri) {
		// Inserts take any values here, but the platform provider rejects an event without
		// calendar_id, dtstart or eventTimezone.
		return pathTarget(uri, BASE, "calendars", "events", "reminders", "attendees");
	}

	@Override
	protected String readTable(String table) {
		return table.equals("events") ? "view_events" : table;
	}

	@Override
	protected boolean isParentKey(String table) {
		return table.equals("attendees");
	}

	@Override
	protected void beforeDelete(Target target, String where, String[] whereArgs) {
		// Events are removed outright here, while the platform provider only sets deleted to 1
		// when the caller is not a sync adapter.
		if (target.table.equals("events")) {
			String events = "event_id IN (SELECT _id FROM events" + (where == null ? "" : " WHERE " + where) + ")";
			db.delete("reminders", events, whereArgs);
			db.delete("attendees", events, whereArgs);
		}
	}
}
