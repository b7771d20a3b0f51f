/*
 * Backs up and restores calendar events through the Android calendar provider. findCalendarId
 * chooses the calendar to write into by matching the account settings in
 * AppSettings.platformConfig and skipping the system calendars that getExcludedCalendarIds
 * reports; processVItemMeeting then uses the inherited calendarId to insert, update or delete one
 * event together with its reminders and attendees. queryMeetingCursors opens event, reminder and
 * attendee cursors, each sorted by event id, and readVItemMeeting walks them in step, one event
 * row per call. Between calls it keeps ContentCache.lastEventId and ContentCache.skipCount as
 * shared state. A meeting's local id carries the event id in its upper 32 bits in both directions.
 */
package com.galravo.backup.AppData;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemException;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.MotorolaXt910Profile;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

public class CalendarDataHandler extends ContactVItemHandler {
	
	/**
	 * Columns fetched for the event cursor in queryMeetingCursors. readVItemMeeting resolves each
	 * column by name with getColumnIndex, so the numbered positions are only informational.
	 */
	private static final String[] EVENT_PROJECTION = new String[] {
		Events._ID, // 0
		Events.DTSTART, // 1
		Events.DTEND, // 2
		Events.TITLE, // 3
		Events.EVENT_LOCATION, // 4
		Events.EVENT_TIMEZONE, // 5
		Events.CALENDAR_TIME_ZONE, // 6
		Events.DESCRIPTION, // 7
		Events.ALL_DAY, // 8
		Events.HAS_ALARM, // 9
		Events.HAS_ATTENDEE_DATA, // 10
		Events.RRULE,
		Events.DELETED,
		Events.CALENDAR_ID
	};
	
	/**
	 * Returns 1 when every calendar is in use. Otherwise it filters calendars by account name,
	 * type and display name, taking only the settings that are set, and returns the lowest _ID
	 * that is not excluded. For example, name "a", no type and domain "d" give "account_name = ?
	 * AND calendar_displayName = ?" with the arguments a and d.
	 */
	@Override
	protected int findCalendarId(ContentResolver cr) {
		if (allCalendars) {
			return 1;
		}
		
		Uri calendars = Uri.parse("content://com.android.calendar/calendars");

		StringBuilder whereClause = new StringBuilder("");
		ArrayList<String> whereValues = new ArrayList<String>();
		if (AppSettings.platformConfig.getAccountName() != null) {
			whereClause.append(Calendars.ACCOUNT_NAME).append(" = ?");
			whereValues.add(String.valueOf(AppSettings.platformConfig.getAccountName()));
			if (AppSettings.platformConfig.getAccountType() != null) {
				whereClause.append(" AND ").append(Calendars.ACCOUNT_TYPE)
						.append(" = ?");
				whereValues.add(String.valueOf(AppSettings.platformConfig.getAccountType()));
			}
		} else {
			if (AppSettings.platformConfig.getAccountType() != null) {
				whereClause.append(Calendars.ACCOUNT_TYPE).append(" = ?");
				whereValues.add(String.valueOf(AppSettings.platformConfig.getAccountType()));
			} else {
				// With neither an account name nor a type configured, only calendars without an
				// account name match. The trailing space lets a domain clause still be appended
				// after it.
				whereClause.append(Calendars.ACCOUNT_NAME).append(" IS NULL ");
			}
		}
		if (AppSettings.platformConfig.getAccountDomain() != null) {
			whereClause.append(" AND ").append(Calendars.CALENDAR_DISPLAY_NAME)
					.append(" = ?");
			whereValues.add(String.valueOf(AppSettings.platformConfig.getAccountDomain()));
		}
		
		// Excluded ids are strings read from the provider, so each candidate id is converted with
		// String.valueOf before it is compared.
		ArrayList<String> excludedIds = getExcludedCalendarIds();
		String[] whereArgs = whereValues.toArray(new String[whereValues.size()]);

		Cursor cal = null;
		try {
			cal = cr.query(calendars, new String[] { Calendars._ID,
					Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE,
					Calendars.CALENDAR_DISPLAY_NAME }, whereClause.toString(),
					whereArgs, Calendars._ID + " ASC");

			int CODE_CALENDAR = 1;

			while (cal.moveToNext()) {
				CODE_CALENDAR = cal.getInt(0);

				if (excludedIds == null
						|| !excludedIds
								.contains(String.valueOf(CODE_CALENDAR))) {
					return CODE_CALENDAR;
				}
			}
			// No calendar was left after exclusion. processVItemMeeting refuses to write when
			// calendarId is negative, so -1 blocks meeting restore on platforms that support
			// messages, while 0 is returned otherwise.
			if (AppSettings.platformConfig.supportsMessages()) {
				return -1;
			} else {
				return 0;
			}

		} catch (SecurityException secEx) {
			// Rethrown so that a missing calendar permission reaches the caller instead of being
			// logged like a missing calendar.
			throw secEx;
		} catch (Exception e) {
			AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class,
					"getCalendarID", "Unable to retrieve calendar ID", e);
		} finally {
			if (cal != null) {
				cal.close();
			}
		}
		return -1;
	}

	/**
	 * Starts from the total row count and subtracts each row whose display name isSystemCalendar
	 * flags. For example, 3 calendars of which 1 is a system calendar give 2, so the result is
	 * true. A null cursor or any non-security error yields false.
	 */
	@Override
	protected boolean hasCalendars(ContentResolver cr) {

		Uri calendars = Uri.parse("content://com.android.calendar/calendars");

		Cursor cal = null;
		try {

			cal = cr.query(calendars, new String[] { Calendars._ID,
					Calendars.CALENDAR_DISPLAY_NAME }, null, null,
					Calendars._ID + " ASC");

			if (cal == null) {
				return false;
			}
			int count = cal.getCount();

			while (cal.moveToNext()) {
				if (isSystemCalendar(cal.getString(1))) {
					count--;
				}
			}

			return count > 0;
		} catch (SecurityException secEx) {
			throw secEx;
		} catch (Exception e) {
			AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class,
					"getCalendarID", "Unable to retrieve calendar ID", e);
		} finally {
			if (cal != null) {
				cal.close();
			}
		}
		return false;
	}

	/**
	 * Collects the _ID of every calendar whose trimmed NAME is listed in
	 * ContentCache.systemCalendarNames. It uses the resolver of ContentCache.appContext rather
	 * than a caller's. On failure it returns whatever was gathered before the error, so the result
	 * is a list, possibly empty, and never null.
	 */
	@Override
	protected ArrayList<String> getExcludedCalendarIds() {

		ArrayList<String> excludedCalendars = new ArrayList<String>();

		Cursor cursor = null;
		try {
			ContentResolver cr = ContentCache.appContext.getContentResolver();

			cursor = cr.query(Calendars.CONTENT_URI, null, null, null, null);

			while (cursor.moveToNext()) {
				String calName = cursor.getString(cursor
						.getColumnIndex(Calendars.NAME));

				if ((calName != null)
						&& (ContentCache.systemCalendarNames.contains(calName
								.trim()))) {
					excludedCalendars.add(cursor.getString(cursor
							.getColumnIndex(Calendars._ID)));
				}
			}
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.WARNING,
					"Unable to resolve supported calendars", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return excludedCalendars;
	}

	
	/**
	 * For any action other than Insert, the event's reminders and attendees are removed first.
	 * Delete then removes the event itself and stops. Insert and Update write the event row,
	 * re-create one reminder per configured method and then write the attendees. The method
	 * returns false when no calendar is usable or when any step outside the per-reminder handling
	 * throws.
	 */
	@Override
	protected boolean processVItemMeeting(ContentResolver cr, VItem pVItem) throws VItemException{
		if (calendarId < 0) {
			AppLog.logFromClass(
					Level.SEVERE,
					ContentCache.class,
					"processVItem_Meeting",
					"No compatible calendar to insert data, calendarID = "
							+ calendarId);
			return false;
		}
		AppLog.logFromClass(
                Level.INFO,
                ContentCache.class,
                "processVItem_Meeting",
                "VItem:\n" + pVItem.toString());
		VItem.Meeting meetingObj = (VItem.Meeting) pVItem.getBodyToken();

		// create event
		ContentValues values = new ContentValues(20);
		ActionType action = pVItem.getActionType();

		long msgId = pVItem.getLocalID();
		// The event id sits in the upper 32 bits of the local id, matching the packing in
		// readVItemMeeting. For Insert it is replaced by the id of the new row.
		int eventID = (int)(msgId >>> 32);
		
		
		try {
			// delete reminders/attendees and exit if required
			if (action != ActionType.Insert) {
				// Child rows are cleared before they are rewritten so that an update does not
				// duplicate them. A failure here is only logged, and the event is still processed.
				try {
					cr.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + " = "
							+ eventID, null);
					cr.delete(Attendees.CONTENT_URI, Attendees.EVENT_ID
							+ " = " + eventID, null);
				} catch (Exception reminderDeleteEx) {
					AppLog.logFromClass(
							Level.SEVERE,
							ContentCache.class,
							"processVItem_Meeting",
							"Unable to delete url with event id: "
									+ eventID);
				}
				if (action == ActionType.Delete) {
					Uri existingEventToDelete = Uri.withAppendedPath(
							Events.CONTENT_URI, Integer.toString(eventID));
					cr.delete(existingEventToDelete, null, null);
					return true;
				}
			}

			values.put(Events.CALENDAR_ID, calendarId);
			values.put(
					Events.TITLE,
					((meetingObj.subject != null) ? ContentCache
							.stripCarriageReturns(meetingObj.subject) : ""));
			values.put(Events.EVENT_LOCATION,
					((meetingObj.location != null) ? ContentCache
							.stripCarriageReturns(meetingObj.location) : ""));
			values.put(Events.DESCRIPTION,
					((meetingObj.description != null) ? ContentCache
							.stripCarriageReturns(meetingObj.description) : ""));

			// For all-day events, the stored instant is shifted forward by the device zone offset
			// in effect on that date, and the event zone is set to UTC. In a UTC+2 zone without
			// DST, local midnight is 22:00 UTC of the previous day; adding 2 hours stores 00:00
			// UTC. readVItemMeeting subtracts the same offset.
			TimeZone tz = TimeZone.getDefault();
			values.put(
					Events.DTSTART,
					meetingObj.startDate.getTime()
							+ (meetingObj.isAllDayEvent ? (tz.getRawOffset() + (tz
									.inDaylightTime(meetingObj.startDate) ? tz
									.getDSTSavings() : 0))
									: 0));
			values.put(
					Events.DTEND,
					meetingObj.endDate.getTime()
							+ (meetingObj.isAllDayEvent ? (tz.getRawOffset() + (tz
									.inDaylightTime(meetingObj.endDate) ? tz
									.getDSTSavings() : 0))
									: 0));
			values.put(
					Events.EVENT_TIMEZONE,
					(meetingObj.isAllDayEvent ? TimeZone
							.getTimeZone("UTC") : TimeZone.getDefault())
							.getID());

			values.put(Events.ALL_DAY, meetingObj.isAllDayEvent ? 1 : 0);
			values.put(Events.HAS_ALARM, meetingObj.hasReminders() ? 1 : 0);
			fillMeetingValues(values, meetingObj);

			Uri record = null;
			if (action == ActionType.Insert) {
				record = cr.insert(Events.CONTENT_URI, values);
				// The new row id comes from the last segment of the returned URI. It is stored
				// shifted into the upper 32 bits, with the lower bits zero.
				eventID = Integer.parseInt(record.getLastPathSegment());
				pVItem.setLocalID(Long.parseLong(record.getLastPathSegment()) << 32);
			} else {
				record = Uri.withAppendedPath(Events.CONTENT_URI, Integer.toString(eventID));
				cr.update(record, values,
						null, null);
			}

			AppLog.logFromClass(Level.INFO, ContentCache.class,
					"processVItem_Meeting", "Uri: " + record);

			// Re-read from the URI so that both the insert and the update branches continue with
			// the same id.
			eventID = Integer.parseInt(record.getLastPathSegment());

			// Each reminder method whose time is not -1 gets one row, using the provider method
			// value that is mapped in ContentCache.reminderMethods. A failing reminder is logged
			// and the remaining methods are still written.
			for (String reminderKey : ContentCache.reminderMethods.keySet()) {
				int minutes = meetingObj.getReminderTime(reminderKey, "RRT");
				if (minutes != -1) {
					try {
						ContentValues reminders = new ContentValues(3);
						reminders.put(Reminders.EVENT_ID, eventID);
						reminders.put(Reminders.METHOD,
								ContentCache.reminderMethods.get(reminderKey));
						reminders.put(Reminders.MINUTES, minutes);
						cr.insert(Reminders.CONTENT_URI, reminders);
					} catch (Exception eventIDRemex) {
						AppLog.logFromClassWithThrowable(
								Level.SEVERE,
								ContentCache.class,
								"processVItem_Meeting",
								"Unable to set reminder " + reminderKey + " of event: " + String.valueOf(meetingObj),
								eventIDRemex);
					}

				}
			}

			// write attendees of the event
			writeAttendees(cr, meetingObj, eventID);

			return true;
		} catch (Exception insertEventEx) {
			AppLog.logFromClassWithThrowable(
					Level.SEVERE,
					ContentCache.class,
					"processVItem_Meeting",
					"Unable to add Meeting record to database ", insertEventEx);
		}

		return false;
    }

	/**
	 * Slots 0 to 2 hold the events, reminders and attendees; slot 3 stays null. Reminders and
	 * attendees are fetched for all events and sorted by EVENT_ID, so readVItemMeeting can merge
	 * them against the event cursor sorted by _ID. If the reminder query fails, slot 1 stays null,
	 * which readVItemMeeting treats as having no reminders.
	 */
	@Override
	public Cursor[] queryMeetingCursors(ContentResolver cr, long startTime, long endTime) {
		
		Cursor[] meetingCursorPair = new Cursor[4];
		
		String eventFilter = buildCalendarFilter();
		
		// The bounds are strict, so events starting exactly at startTime or ending exactly at
		// endTime are left out. For example, 1000, 5000 and calendar 3 give "dtstart > 1000 AND
		// dtend < 5000 AND calendar_id = 3 AND deleted = 0", followed by any filter from
		// buildCalendarFilter.
		String selection = Events.DTSTART + " > " + startTime + " AND "
				+ Events.DTEND + " < " + endTime
				+ (allCalendars ? "" : (" AND " + Events.CALENDAR_ID + " = "+Integer.toString(getCalendarId())))				
				+ (AppSettings.platformConfig instanceof MotorolaXt910Profile ? (" AND " + Events.DELETED + " = 0") : "")
				+ " AND "
				+ Events.DELETED + " = 0"
				+ (eventFilter == null ? "" : (" AND " + eventFilter));
		
		meetingCursorPair[0] = cr.query(Events.CONTENT_URI, EVENT_PROJECTION, selection, null, Events._ID
				        + (allCalendars ? ("," + Events.CALENDAR_ID) : "")
						+ " ASC");

		try {
			meetingCursorPair[1] = cr.query(Reminders.CONTENT_URI,
					null, null, null, Reminders.EVENT_ID + " ASC");
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.WARNING,
					"Unable to query reminder", e);
		}
		meetingCursorPair[2] = cr.query(
				Attendees.CONTENT_URI, null, null, null, Attendees.EVENT_ID
				+ " ASC");

		return meetingCursorPair;
	}

	/**
	 * Builds a meeting from the current row of cursor 0 and moves the reminder cursor along. Any
	 * error yields ChangeMonitor.emptyItem.
	 */
	@Override
	public VItem readVItemMeeting(Cursor[] meetingVItemTokens) {
		
		try {
			int eventId = meetingVItemTokens[0].getInt(meetingVItemTokens[0].getColumnIndex(Events._ID));
			if (eventId > Integer.MAX_VALUE){
				throw 	new Exception("Event id must be less or equal 2147483647");
			}
			
			VItem.Meeting vmtg = new VItem.Meeting(
					meetingVItemTokens[0].getString(meetingVItemTokens[0].getColumnIndex(Events.TITLE)),
					new Date(meetingVItemTokens[0].getLong(meetingVItemTokens[0].getColumnIndex(Events.DTSTART))),
					new Date(meetingVItemTokens[0].getLong(meetingVItemTokens[0].getColumnIndex(Events.DTEND))));
			
			vmtg.location = meetingVItemTokens[0].getString(meetingVItemTokens[0].getColumnIndex(Events.EVENT_LOCATION));
			vmtg.description = meetingVItemTokens[0].getString(meetingVItemTokens[0].getColumnIndex(Events.DESCRIPTION));
			vmtg.timeZone = meetingVItemTokens[0].getInt(meetingVItemTokens[0].getColumnIndex(Events.CALENDAR_TIME_ZONE));
			vmtg.timeZoneLocation = meetingVItemTokens[0].getString(meetingVItemTokens[0].getColumnIndex(Events.EVENT_TIMEZONE));
			
			vmtg.isAllDayEvent = meetingVItemTokens[0].getInt(meetingVItemTokens[0].getColumnIndex(Events.ALL_DAY)) != 0;
			
			// Reverses the all-day shift applied in processVItemMeeting, subtracting the raw
			// offset plus DST savings when that date falls in daylight time.
			if (vmtg.isAllDayEvent) {
				TimeZone tmz = TimeZone.getDefault();
				vmtg.startDate = new Date(vmtg.startDate.getTime() - tmz.getRawOffset()
						- (tmz.inDaylightTime(vmtg.startDate) ? tmz.getDSTSavings() : 0));
				vmtg.endDate = new Date(vmtg.endDate.getTime() - tmz.getRawOffset()
						- (tmz.inDaylightTime(vmtg.endDate) ? tmz.getDSTSavings() : 0));
			}
			
			boolean hasReminder = meetingVItemTokens[0].getInt(meetingVItemTokens[0].getColumnIndex(Events.HAS_ALARM)) != 0;
			
			readMeetingRow(meetingVItemTokens[0], vmtg);
			
			// ensure working with recurring event id only
			long eventID = meetingVItemTokens[0].getString(meetingVItemTokens[0].getColumnIndex(Events.RRULE)) != null ? 
					meetingVItemTokens[0].getInt(meetingVItemTokens[0].getColumnIndex(Events._ID)) : 0;
			
			if (eventID > Integer.MAX_VALUE){
				throw 	new Exception("Recurrence ID id must be less or equal 2147483647");
			}
			
			// Reminders are merged only when the event row has HAS_ALARM set and the reminder
			// cursor could be opened.
			boolean fetchReminders = hasReminder && (meetingVItemTokens[1] != null);

			// When the same event id is read again right after itself, the reminder cursor is
			// rewound by the skipCount rows consumed last time. If the move fails, no reminders
			// are read.
			if (fetchReminders && ContentCache.lastEventId == eventId) {
				if (fetchReminders = meetingVItemTokens[1].move(-ContentCache.skipCount)) {
					ContentCache.skipCount = 0;
				}
			}

			// Merge loop over the reminder cursor sorted by EVENT_ID. It reads the row the cursor
			// is on before advancing, skips lower ids and stops at a higher id without consuming
			// it, so the next event starts at that row.
			while (fetchReminders) {
				int reminderEventId = meetingVItemTokens[1].getInt(meetingVItemTokens[1]
						.getColumnIndex(Reminders.EVENT_ID));

				if (reminderEventId > eventId) {
					break;
				} else if (reminderEventId < eventId) {
					fetchReminders = meetingVItemTokens[1].moveToNext();
					continue;
				}
				try {
					vmtg.setReminderTime(
							ContentCache.reminderMethodNames.get(meetingVItemTokens[1]
									.getInt(meetingVItemTokens[1]
											.getColumnIndex(Reminders.METHOD))),
							"RRT",
							meetingVItemTokens[1].getInt(meetingVItemTokens[1]
									.getColumnIndex(Reminders.MINUTES)));
				} catch (Exception setReminderEx) {
					AppLog.logFromClassWithThrowable(Level.SEVERE,
							ContentCache.class, "fillVItemMeetingBody",
							"Unable to set reminder upon vMeeting\n"
									+ String.valueOf(vmtg), setReminderEx);
				}
				if ((fetchReminders = meetingVItemTokens[1].moveToNext())
						&& (ContentCache.lastEventId != eventId)
						&& (ContentCache.lastEventId != -1)) {
					ContentCache.skipCount++;
				}
			}

			try {
				// An attendee failure is logged without discarding the meeting.
				if (vmtg.hasAttendeeData) {
					readAttendees(meetingVItemTokens[2], vmtg, eventId);
				}
			} catch (Exception readAttendeeEx) {
				AppLog.logWithThrowable(Level.SEVERE,
						"Unable to retrieve attendee information: "
								+ String.valueOf(vmtg) + "\nCursor: "
								+ String.valueOf(meetingVItemTokens[2]) + "\nCurosorSize: "
								+ ((meetingVItemTokens[2] != null) ? meetingVItemTokens[2].getCount() : "NULL"),
						readAttendeeEx);
			}

			// Remembered so that the next call can detect a repeated event and rewind the reminder
			// cursor.
			ContentCache.lastEventId = eventId;
			
			// The event id goes in the upper 32 bits; the lower 32 bits repeat it for recurring
			// events and are 0 otherwise. Event 7 with an RRULE gives 30064771079, and without one
			// 30064771072.
			return new VItem(
					vmtg,  
					(long)eventId << 32 | eventID);
		} catch (Exception e) {
			AppLog.logFromClassWithThrowable(Level.SEVERE,
					ContentCache.class, "fillVItemMeetingBody",
					"VMeeting creation error\n", e);
		}

		return ChangeMonitor.emptyItem;
	}
	
}
