package android.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for android.provider.Calendar, the hidden calendar contract of old Android platforms
 * (before CalendarContract), which android-all does not hold. Only the members the app reads:
 * the calendars, events, reminders and attendees tables of the calendar provider, with the
 * column names that provider used.
 */
public final class Calendar {

	public static final String AUTHORITY = "com.android.calendar";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private Calendar() {
	}

	public static final class Calendars {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calendars");
		public static final String _ID = "_id";
		public static final String _SYNC_ACCOUNT = "_sync_account";
		public static final String _SYNC_ACCOUNT_TYPE = "_sync_account_type";
		public static final String DISPLAY_NAME = "displayName";
	}

	public static final class Events {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");
		public static final String _ID = "_id";
		public static final String CALENDAR_ID = "calendar_id";
		public static final String TITLE = "title";
		public static final String EVENT_LOCATION = "eventLocation";
		public static final String DESCRIPTION = "description";
		public static final String DTSTART = "dtstart";
		public static final String DTEND = "dtend";
		public static final String EVENT_TIMEZONE = "eventTimezone";
		public static final String ALL_DAY = "allDay";
		public static final String HAS_ALARM = "hasAlarm";
		public static final String HAS_ATTENDEE_DATA = "hasAttendeeData";
		public static final String RRULE = "rrule";

		/**
		 * Queries the events table: the selection has no arguments.
		 */
		public static Cursor query(ContentResolver cr, String[] projection, String where, String orderBy) {
			return cr.query(CONTENT_URI, projection, where, null, orderBy);
		}
	}

	public static final class Reminders {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/reminders");
		public static final String EVENT_ID = "event_id";
		public static final String METHOD = "method";
		public static final String MINUTES = "minutes";
	}

	public static final class Attendees {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attendees");
		public static final String EVENT_ID = "event_id";
	}
}
