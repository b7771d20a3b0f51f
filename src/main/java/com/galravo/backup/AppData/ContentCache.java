/*
 * Mirrors sync state for contacts, calendar events, SMS and media files in a local SQLite cache,
 * and moves records between the platform content providers and VItem objects. The create factory
 * picks a concrete subclass by SDK level, opens the cache database and probes calendar access.
 * recreateTables must run before the insert, update, delete and query methods touch the tables.
 * Reading uses the query and readVItem methods, which turn positioned cursor rows into VItems.
 * Writing goes through commitItem, which dispatches by content type to the process methods that
 * change provider rows and give the item its new local id. Static state is shared by all
 * instances: the application context, the reminder maps and the calendar read-ahead counters
 * cleared by resetCalendarCache.
 */
package com.galravo.backup.AppData;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Calendar;
import android.provider.MediaStore;

import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.DBconstans.MimeType;
import com.galravo.backup.AppData.Vitems.BaseValue;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemException;
import com.galravo.backup.AppData.Vitems.VRecord;
import com.galravo.backup.devices.AlcatelCp200Profile;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.SonyC6603Profile;
import com.galravo.backup.devices.MotorolaXt910Profile;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.CalendarQuery;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Subclasses supply contact handling and meeting details through the abstract hooks near the end.
 * The shared code calls them at fixed points, such as fillMeetingValues before an event write and
 * readMeetingRow after the base event fields are read.
 */
public abstract class ContentCache {

	/**
	 * Set by create from Build.VERSION.SDK and stays -1 until create runs.
	 */
	public static int sdkVersion = -1;
    /**
     * Built once from ContentType with the last constant left out; dropTables walks these names.
     */
    public static final String[] tableNames = buildTableNames();
    /**
     * Column order of every cache table. queryItems reads columns by position (0 is localId
     * through 7 is eDate), so reordering this array changes both the CREATE statement and how rows
     * are read back.
     */
    public static final String[] columnNames = new String[] { "localId", "remoteId", "hash", "action", "synced", "filePath", "sDate", "eDate" };
 
    /**
     * Display names that hasCalendars does not count as user calendars; the lookup is an exact,
     * case-sensitive match.
     */
    protected final static HashSet<String> systemCalendarNames = new HashSet<String>();
    static {
        systemCalendarNames.add("Contacts");
        systemCalendarNames.add("Birthdays");
        systemCalendarNames.add("Holidays in Israel");
        systemCalendarNames.add("חגים בישראל");
    }

    public static HashMap<Object, Integer> objectIds;
    public static HashMap<Object, Integer> objectIdsReverse;

    public static boolean initialized = false;
    
    /**
     * When true, findCalendarId returns 1 without a query and event queries are not limited to one
     * calendar id; create sets it from the platform checks.
     */
    protected boolean allCalendars = false;
    
    /**
     * Shared by all instances and set only in create; refreshCalendarId and refreshCalendarState
     * depend on create having run first.
     */
    protected static Context appContext = null;

    /**
     * True only after the calendar id and presence checks finish without a SecurityException;
     * isReady reports it.
     */
    boolean calendarsReady = false;
    protected boolean calendarsPresent = true;  

    /**
     * Opened by create and used directly by every table method, so an instance not built through
     * create fails there.
     */
    private SQLiteDatabase database = null;

    /**
     * Negative means no usable calendar was found, and processVItemMeeting then refuses to write.
     */
    protected int calendarId = -1;
    
    /**
     * Maps reminder method names to the METHOD numbers written to the Reminders provider;
     * processVItemMeeting reads one reminder time per key.
     */
    public static HashMap<String, Integer> reminderMethods = new HashMap<String, Integer>();
    /**
     * Reverse of reminderMethods, used by readVItemMeeting to turn a stored METHOD number back
     * into a name.
     */
    public static HashMap<Integer, String> reminderMethodNames;

    /**
     * Read-ahead state carried between readVItemMeeting calls: the event id last read, and how
     * many reminder rows were passed after moving on from it.
     */
    protected static int lastEventId = -1;
    protected static int skipCount = 0;
    protected static int reminderSkipCount = 0;

    /**
     * Projection for the event cursor only; the Reminders and Attendees cursors use the provider's
     * full projection.
     */
    private static final String[] eventColumns = new String[] {
        Calendar.Events._ID,
        Calendar.Events.DTSTART,
        Calendar.Events.DTEND,
        Calendar.Events.TITLE,
        Calendar.Events.EVENT_LOCATION,
        Calendar.Events.DESCRIPTION,
        "timezone",
        Calendar.Events.ALL_DAY,
        Calendar.Events.HAS_ALARM,
        Calendar.Events.HAS_ATTENDEE_DATA,
        Calendar.Events.RRULE,
        Calendar.Events.CALENDAR_ID
    };


    static {
        // "RDEF" is put twice; the second value replaces the first
        reminderMethods.put("RDEF", 0);
        reminderMethods.put("RDEF", 1);
        reminderMethods.put("REM", 2);

        // Built by swapping keys and values, so the reverse map holds 1 → RDEF and 2 → REM, and a
        // METHOD of 0 read back maps to null.
        reminderMethodNames = new HashMap<Integer, String>(reminderMethods.size());
        for(String key : reminderMethods.keySet()) {
            reminderMethodNames.put(reminderMethods.get(key), key);
        }
    }

	private static boolean ready = false;

    /**
     * Chooses the handler subclass from the SDK level, sets DeviceInfo.platform, opens the shared
     * cache database and probes calendar access. A SecurityException during the calendar probe is
     * caught and leaves isReady false.
     */
    public static ContentCache create(Context appContext) throws SQLiteException, SecurityException {

    	ContentCache cache = null;
        // Build.VERSION.SDK holds the API level as a string, so a level-10 device parses to 10 and
        // lands on ContactVItemHandler below.
        sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion > 2 && sdkVersion < 5) { // Android 1.5 and 1.6
        	DeviceInfo.platform = "ANDROID";
            cache = new ContactsItemHandler();
        } else {
        	// The BREW_ prefix is added only for one device profile type, giving either ANDROID3
        	// or BREW_ANDROID3.
        	DeviceInfo.platform = (AppSettings.platformConfig instanceof AlcatelCp200Profile ? "BREW_" : "") + "ANDROID3";
        	// Levels 5 through 13 go here, 14 through 18 go to CalendarDataHandler, and 19 and
        	// above go to SmsDataHandler.
        	if (sdkVersion < 14) {
	            cache = new ContactVItemHandler();
	        } else if (sdkVersion > 13 && sdkVersion < 19) { // All Android 4.0, 4.1, 4.2, 4.3 platforms
				cache = new CalendarDataHandler();
			} else {
				cache = new SmsDataHandler();
			}
        }

        ContentCache.appContext = appContext;
        cache.database = appContext.openOrCreateDatabase("cashedTables.db", Context.MODE_APPEND, null);
        // Turns a null result into an exception, so callers never receive a cache without a
        // database.
        if (cache.database == null) {
        	throw new SQLiteException("Could not open or create database cashedTables.db");
        }
        // Must be set before findCalendarId, which returns 1 at once when allCalendars is true.
        cache.allCalendars = AppSettings.getPlatformChecks().isAllCalendarsSupported() && !AppSettings.platformConfig.isCalendarRestricted();
        try {
            // If this throws a SecurityException, hasCalendars is skipped and calendarsPresent
            // keeps its default of true.
            cache.calendarId = cache.findCalendarId(appContext.getContentResolver());
			cache.calendarsPresent = cache.hasCalendars(appContext.getContentResolver());
			cache.calendarsReady = true;
		} catch (SecurityException e) {
			cache.calendarsReady = false;
		}

        return cache;
    }

    /**
     * A null name is never treated as a system calendar.
     */
    protected boolean isSystemCalendar(String calendarName) {
        if (calendarName != null) {
            return systemCalendarNames.contains(calendarName);
        }
        return false;
    }

    protected boolean hasCalendars(ContentResolver cr) {
        // Below API level 5, no calendar query is made and the result is false.
        if (Integer.parseInt(Build.VERSION.SDK) < 5) {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        try {
			cursor = cr.query(Calendar.Calendars.CONTENT_URI, new String[] { Calendar.Calendars._ID, Calendar.Calendars.DISPLAY_NAME }, null, null, Calendar.Calendars._ID + " ASC");
			if (cursor == null) {
				return false;
			}
			// Starts from the total row count and subtracts each system calendar. For example, 3
			// rows with 2 of them in systemCalendarNames leave 1, and the result is true.
			int count = cursor.getCount();
			while (cursor.moveToNext()) {
				String displayName = cursor.getString(1);
				if (isSystemCalendar(displayName)) {
					count--;
				}
			}
			result = (count > 0);
        } catch (SecurityException e) {
            throw e;
		} catch (Exception e) {
			AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "hasCalendars", "Unable to retrieve calendars", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return result;
    }

    /**
     * Call before reading a fresh set of meeting cursors; otherwise readVItemMeeting may step back
     * in the reminder cursor using counts from an earlier pass.
     */
    public static void resetCalendarCache() {
        lastEventId = -1;
        skipCount = 0;
        reminderSkipCount = 0;
    }

    private static String[] buildTableNames() {

        // Holds one name per ContentType except the last constant in declaration order.
        // recreateTables creates a table for every constant, so dropTables does not touch the last
        // one.
        String[] tableNames = new String[ContentType.values().length - 1];
        for (int i = 0; i < ContentType.values().length - 1; i++) {
            tableNames[i] = ContentType.values()[i].name();
        }
        return tableNames;
    }

    /**
     * Applies one calendar event change for an Insert, Update or Delete VItem, using the event id
     * kept in the upper 32 bits of the local id. Update and Delete first clear the event's
     * reminders and attendees; Delete then removes the event and returns. Insert and Update write
     * the event, its reminders and its attendees. Any exception inside the try returns false.
     */
    protected boolean processVItemMeeting(ContentResolver cr, VItem item) throws VItemException {

        if (calendarId < 0) {
            AppLog.logFromClass(Level.SEVERE, ContentCache.class, "processVItem_Meeting", "No compatible calendar to insert data, calendarID = " + calendarId);
            return false;
        }

        AppLog.logFromClass(Level.INFO, ContentCache.class, "processVItem_Meeting", item.toString());
        VItem.Meeting vMeeting = (VItem.Meeting) item.getBodyToken();
        ContentValues values = new ContentValues(20);
        ActionType actionType = item.getActionType();
        long localID = item.getLocalID();
        // The unsigned shift keeps the upper half, so a local id of 42 << 32 (180388626432) gives
        // event id 42.
        int id = (int) (localID >>> 32);
        try {
            if (actionType != ActionType.Insert) {
                try {
                    // Old reminder and attendee rows are cleared so that rewriting them below does
                    // not duplicate rows; a failure here is only logged.
                    cr.delete(Calendar.Reminders.CONTENT_URI, Calendar.Reminders.EVENT_ID + " = " + id, null);
                    cr.delete(Calendar.Attendees.CONTENT_URI, Calendar.Attendees.EVENT_ID + " = " + id, null);
                } catch (Exception e) {
                    AppLog.logFromClass(Level.SEVERE, ContentCache.class, "processVItem_Meeting", "Unable to delete url with event id: " + id);
                }
                if (actionType == ActionType.Delete) {
                    cr.delete(Uri.withAppendedPath(Calendar.Events.CONTENT_URI, Integer.toString(id)), null, null);
                    return true;
                }
            }

            // Events are always written to the calendar chosen by findCalendarId, whichever
            // calendar they were read from.
            values.put(Calendar.Events.CALENDAR_ID, calendarId);
            values.put(Calendar.Events.TITLE, vMeeting.subject != null ? stripCarriageReturns(vMeeting.subject) : "");
            values.put(Calendar.Events.EVENT_LOCATION, vMeeting.location != null ? stripCarriageReturns(vMeeting.location) : "");
            values.put(Calendar.Events.DESCRIPTION, vMeeting.description != null ? stripCarriageReturns(vMeeting.description) : "");
            // All-day events are written shifted by the zone's raw offset, plus its DST savings
            // when the date falls in daylight time. For a UTC+2 zone that saves one hour, a summer
            // date adds 3 hours, or 10800000 ms. Zones without DST save 0.
            long startMillis = vMeeting.isAllDayEvent ? vMeeting.startDate.getTime() + TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(vMeeting.startDate) ? TimeZone.getDefault().getDSTSavings() : 0) : vMeeting.startDate.getTime();
			values.put(Calendar.Events.DTSTART,startMillis);
			long endMillis = vMeeting.isAllDayEvent ? vMeeting.endDate.getTime() + TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(vMeeting.endDate) ? TimeZone.getDefault().getDSTSavings() : 0) : vMeeting.endDate.getTime();
			values.put(Calendar.Events.DTEND,endMillis);
			// Records the device default zone, the same zone whose offset shifted all-day times
			// above.
			values.put(Calendar.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			values.put(Calendar.Events.ALL_DAY, vMeeting.isAllDayEvent ? 1 : 0);
			values.put(Calendar.Events.HAS_ALARM, vMeeting.hasReminders() ? 1 : 0);

            // The subclass hook runs after the base columns, so it can add or replace values
            // before the insert or update.
            fillMeetingValues(values, vMeeting);

			Uri eventUri = null;
			if (actionType == ActionType.Insert) {

				eventUri = cr.insert(Calendar.Events.CONTENT_URI, values);
				// Takes the new event id from the returned uri and stores it in the upper 32 bits
				// with the lower half zero, so 57 becomes 57 << 32. A null uri throws and the
				// method returns false.
				id = Integer.parseInt(eventUri.getLastPathSegment());
				item.setLocalID( ((long) id) << 32 );
			} else {
				
				eventUri = Uri.withAppendedPath(Calendar.Events.CONTENT_URI, Integer.toString(id));
				cr.update(eventUri,values,null,null);
			}
			AppLog.logFromClass(Level.INFO, ContentCache.class, "processVItem_Meeting", "Uri: " + eventUri);
            
            // Reads the id from the uri so the Update path uses the same source as the Insert
            // path.
            id = Integer.parseInt(eventUri.getLastPathSegment());
			// Writes one reminder row per method name whose time is not -1, so the two keys set up
			// here give at most two reminders. A failed insert is logged and the other method is
			// still tried.
			for (String reminder : reminderMethods.keySet()) {
                int minutes = vMeeting.getReminderTime(reminder,"RRT");
                if (minutes != -1) {
                    try {
                        ContentValues rvalues = new ContentValues(3);
                        rvalues.put(Calendar.Reminders.EVENT_ID, id);
                        rvalues.put(Calendar.Reminders.METHOD, reminderMethods.get(reminder));
                        rvalues.put(Calendar.Reminders.MINUTES, minutes);
                        cr.insert(Calendar.Reminders.CONTENT_URI, rvalues);
                    } catch (Exception e) {
                        AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "processVItem_Meeting", "Unable to set reminder " + reminder + " of event: " + vMeeting, e);
                    }
                }
            }

            // Attendee writing is a subclass hook. An exception from it reaches the outer catch,
            // so the method reports false even though the event row is already written.
            writeAttendees(cr, vMeeting, id);
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "processVItem_Meeting", "Unable to add Meeting record to database ", e);
            return false;
        }
        return true;
    }

    public boolean isCalendarsPresent() {
    	return calendarsPresent;
    }

	public boolean isReady() {
		return calendarsReady;
	}
	
    /**
     * Closes the cache database when the instance is collected; close errors are ignored so
     * super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {

        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        super.finalize();
    }

    /**
     * Creates one table per ContentType if it is absent. When a forced data clear is pending, the
     * listed tables are dropped first and the flag is cleared and saved, so the drop happens once.
     */
    public void recreateTables() {

    	if (AppSettings.forceDataClear) {
            dropTables();
            AppSettings.forceDataClear = false;
            AppSettings.saveProperties();
        }

        for (ContentType cType : ContentType.values()) {
            // File types share the File bit. Their tables key on filePath as TEXT PRIMARY KEY, and
            // the rest key on localId as INTEGER PRIMARY KEY; this decides which column the
            // update, delete and query methods match and sort on.
            boolean isFile = (cType.bitWise & ContentType.File.bitWise) != 0;
            database.execSQL("CREATE TABLE IF NOT EXISTS " + cType.name() + " (" + columnNames[0] + " INTEGER" + (!isFile ? " PRIMARY KEY" : "") + ","
                    + columnNames[1] + " INTEGER," + columnNames[2] + " INTEGER," + columnNames[3] + " INTEGER," + columnNames[4] + " INTEGER," + columnNames[5]
                    + " TEXT" + (isFile ? " PRIMARY KEY" : "") + "," + columnNames[6] + " INTEGER," + columnNames[7] + " INTEGER" + ");");
        }
    }

    /**
     * On error the failure is logged and the previous calendarId is kept.
     */
    public void refreshCalendarId() {
        try {
            calendarId = findCalendarId(appContext.getContentResolver());
        } catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to refresh calendar id", e);
        }
    }
    
    /**
     * Checks presence before the id. A SecurityException from either leaves calendarsReady false
     * and keeps any value already assigned before it.
     */
    public void refreshCalendarState() {
        try {
        	calendarsPresent = hasCalendars(appContext.getContentResolver());
			refreshCalendarId();
			calendarsReady = true;
		} catch (SecurityException e) {
			calendarsReady = false;
		} catch (Exception e) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to refresh calendar state", e);
        }
    }

    /**
     * Drops each table separately so one missing table does not stop the rest; that error is
     * logged at INFO.
     */
    public void dropTables() {

        for (String name : tableNames) {
            try {
                database.execSQL("DROP TABLE " + name + ";");
            } catch (SQLiteException e) {
                AppLog.logMessage(Level.INFO, "Unable to dispose from table " + name);
            }
        }
    }

    /**
     * Inserts a cache row. A constraint failure, as when the primary key (localId or filePath)
     * already exists, falls back to updateItem. Numbers are written into the SQL text and only the
     * file id is bound as a parameter.
     */
    public boolean insertItem(ContentType type, SyncItem contObj) {

        try {
            database.execSQL("INSERT INTO " + type.name() + " (" + columnNames[0] + "," + columnNames[1] + "," + columnNames[2] + "," + columnNames[3] + ","
                    + columnNames[4] + "," + columnNames[5] + "," + columnNames[6] + "," + columnNames[7] + ") VALUES (" + contObj.getLocalId() + ", "
                    + contObj.getRemoteId() + ", " + contObj.getHash() + ", " + contObj.getActionType().ordinal() + ", "
                    + (contObj.isSynced() ? "1" : "0") + ",?," + contObj.getStartTime() + "," + contObj.getEndTime() + ");",
                    new Object[] { String.valueOf(contObj.getFileId()) });
            return true;
        } catch (SQLiteConstraintException e) {
             AppLog.logWithThrowable(Level.SEVERE, "trying to update item", e);
             // A duplicate key ends in an update rather than a failure, and the result of
             // updateItem is returned.
             return updateItem(type, contObj);
        } catch (SQLiteException e) {
            AppLog.logWithThrowable(Level.SEVERE, "unable to insert item [Content Type:" + type.name() + "\t" + contObj
                + "]", e);
        }
        return false;
    }

    public boolean updateItem(ContentType type, SyncItem contObj) {
        try {
            // Non-file rows are matched by localId and all other columns, filePath included, are
            // overwritten. File rows are matched by filePath and their localId is overwritten
            // instead.
            if ((type.getBitWise() & ContentType.File.getBitWise()) == 0) {
                database.execSQL("UPDATE " + type.name() + " SET " + columnNames[1] + " = " + contObj.getRemoteId() + "," + columnNames[2] + " = "
                        + contObj.getHash() + "," + columnNames[3] + " = " + contObj.getActionType().ordinal() + "," + columnNames[4] + " = "
                        + (contObj.isSynced() ? "1" : "0") + "," + columnNames[5] + " = ?," + columnNames[6] + " = "
                        + contObj.getStartTime() + "," + columnNames[7] + " = " + contObj.getEndTime() + " WHERE " + columnNames[0] + "="
                        + contObj.getLocalId() + ";", new Object[] { String.valueOf(contObj.getFileId()) });
            } else {
                database.execSQL("UPDATE " + type.name() + " SET " + columnNames[0] + " = " + contObj.getLocalId() + "," + columnNames[1] + " = "
                        + contObj.getRemoteId() + "," + columnNames[2] + " = " + contObj.getHash() + "," + columnNames[3] + " = "
                        + contObj.getActionType().ordinal() + "," + columnNames[4] + " = " + (contObj.isSynced() ? "1" : "0") + "," + columnNames[6] + " = "
                        + contObj.getStartTime() + "," + columnNames[7] + " = " + contObj.getEndTime() + " WHERE " + columnNames[5] + " = ?;",
                        new Object[] { String.valueOf(contObj.getFileId()) });
            }
            return true;

        } catch (SQLException e) {
        	AppLog.logWithThrowable(Level.SEVERE, "unable to update item [Content Type: " + type.name() + "\t" + contObj + "]", e);
            return false;
        }
    }

    /**
     * Builds an SMS VItem from the current row of the first cursor, which must already be
     * positioned; the other cursors are not read. Any exception while reading returns
     * ChangeMonitor.emptyItem.
     */
    public VItem readVItemSMS(Cursor[] cursors) {
        try {
            int id = cursors[0].getInt(cursors[0].getColumnIndex("_id"));
            String address = cursors[0].getString(cursors[0].getColumnIndex("address"));
            String subject = cursors[0].getString(cursors[0].getColumnIndex("subject"));
            String body = cursors[0].getString(cursors[0].getColumnIndex("body"));
            // The type column is used as an index into VItem.SmsFolder.values(). A value out of range
            // throws and returns emptyItem.
            VItem.SmsFolder box = VItem.SmsFolder.values()[cursors[0].getInt(cursors[0].getColumnIndex("type"))];
            long date = cursors[0].getLong(cursors[0].getColumnIndex("date"));
            long threadId = cursors[0].getLong(cursors[0].getColumnIndex("thread_id"));
            int flags = 0;
            // Flags combine by bit: a read message gets the Read bit, and a status of exactly 32
            // adds the NotifyDelivery bit.
            if (cursors[0].getInt(cursors[0].getColumnIndex("read")) != 0) {
                flags |= VItem.MessageFlag.Read.bitWise;
            }
            if (cursors[0].getInt(cursors[0].getColumnIndex("status")) == 32) {
                flags |= VItem.MessageFlag.NotifyDelivery.bitWise;
            }
            // Inbox messages keep the address as sender with an empty recipient; every other
            // folder does the reverse.
            VItem.SMS vSMS = new VItem.SMS(box == VItem.SmsFolder.Inbox ? address : "", box == VItem.SmsFolder.Inbox ? "" : address,
                    subject == null ? "" : subject, body, box, date, flags, -1L);
            // In single-account mode the thread id fills the upper 32 bits and the message id the
            // lower, so thread 3 and message 17 give 12884901905; << binds tighter than |, so the
            // shift happens first. Otherwise the message id alone is used.
            long localId = AppSettings.platformConfig.isSingleAccount() ? threadId << 32 | id : id;
            return new VItem(vSMS, localId);
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemSMSBody", "Unable to retrieve SMS data", e);
            return ChangeMonitor.emptyItem;
        }
    }

    /**
     * Uses the key the table was created with: filePath for file types and localId for the rest.
     */
    public boolean deleteRecord(ContentType type, SyncItem contObj) {

        if ((type.getBitWise() & ContentType.File.getBitWise()) == 0) {
            return deleteByLocalId(type, contObj.getLocalId());
        } else {
            return deleteByFileId(type, contObj.getFileId());
        }
    }

    public int getCalendarId() {
        return calendarId;
    }

    /**
     * Dispatches a VItem to the writer for its content type; any other type throws
     * UnsupportedOperationException.
     */
    public boolean commitItem(ContentResolver cr, VItem item) throws VItemException {

        switch (item.getContentType()) {
            case Contact:
                return processVItemContact(cr, item);

            case Meeting:
                return processVItemMeeting(cr, item);

            case SMS:
                return processVItemSMS(cr, item);

            case Audio_File:
            case Image_File:
            case Video_File:
            case File:
                return processVItemFile(cr, item);

            default:
                throw new UnsupportedOperationException(DBconstans.class.getCanonicalName()
                    + " meanwhile supports only" + " Contact and File Content types");
        }
    }

    /**
     * Removes the cache row for a VItem, keyed the same way as deleteRecord.
     */
    public boolean removeItem(VItem vItem) {

        if ((vItem.getContentType().getBitWise() & ContentType.File.getBitWise()) == 0) {
            return deleteByLocalId(vItem.getContentType(), vItem.getLocalID());
        } else {
            return deleteByFileId(vItem.getContentType(), vItem.getFileID());
        }
    }

    /**
     * Refuses file types, whose tables are keyed by path, and returns false without touching the
     * database.
     */
    public boolean deleteByLocalId(ContentType type, long localId) {

        if ((type.getBitWise() & ContentType.File.getBitWise()) != 0) {
            AppLog.logMessage(Level.SEVERE, "Invalid call to a function with content Type: " + type);
            return false;
        }

        try {
            database.execSQL("DELETE FROM " + type.name() + " WHERE " + columnNames[0] + " = " + localId + ";");
            return true;
        } catch (SQLException e) {
            AppLog.logWithThrowable(Level.SEVERE, "unable to delete item [Content Type:" + type.name() + "\tlocal id: " + localId + "]", e);
            return false;
        }
    }

    /**
     * Refuses non-file types; the path is bound as a parameter rather than written into the SQL
     * text.
     */
    public boolean deleteByFileId(ContentType type, String filePath) {

        if ((type.getBitWise() & ContentType.File.getBitWise()) == 0) {
            AppLog.logMessage(Level.SEVERE, "Invalid call to a function with content Type: " + type);
            return false;
        }

        try {
            database.execSQL("DELETE FROM " + type.name() + " WHERE " + columnNames[5] + " = ?;", new Object[] { String.valueOf(filePath) });
            return true;
        } catch (SQLException e) {
        	AppLog.logWithThrowable(Level.SEVERE, "unable to delete item [Content Type:" + type.name() + "\tfile id: " + filePath + "]", e);
            return false;
        }
    }

    /**
     * Mirrors a file VItem into the MediaStore. Delete removes rows by path, Insert adds a row or
     * updates an existing one for the path, and Update rewrites the row. It returns false without
     * changes for non-file types, for sizes of DeviceInfo.maxFileSize or more, and for types with
     * no media uri.
     */
    protected boolean processVItemFile(ContentResolver cr, VItem item) {

        if ((item.getContentType().getBitWise() & ContentType.File.getBitWise()) != 0 && ((VItem.File) item.getBodyToken()).getSize() < DeviceInfo.maxFileSize) {
            VItem.File vFile = (VItem.File) item.getBodyToken();
            Uri baseUri = null;
            // Paths under the profile's base path or on the external SD use the external media
            // uri; all others use the internal one.
            boolean isExternal = vFile.getPath().startsWith(AppSettings.platformConfig.getBasePath())
                || AppSettings.platformConfig.isOnExtSd(vFile.getPath());
            File file = null;
            Uri tmpUri = null;
            String[] fileProjection = {
            	MediaStore.MediaColumns.DATA
            };
            
            switch (item.getContentType()) {

                case Audio_File:

                    baseUri = isExternal ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    break;

                case Image_File:

                    baseUri = isExternal ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    break;

                case Video_File:

                    baseUri = isExternal ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                    break;

                // The plain File type has no media table, so it ends here with false.
                default:

                    // Unsupported type
                    return false;
            }
            Cursor tmpCursor = null;
            // All media lookups use the cache file id as the path, not the body token's path.
            file = new File(item.getFileID());
            if (item.getActionType() == ActionType.Delete) {
                // Success means at least one media row was deleted.
                return cr.delete(baseUri, MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() }) == 0 ? false : true;
            }
            ActionType actionType = item.getActionType();
            // An Insert for a path already in the media table becomes an Update, so re-syncing a
            // file does not add a second row. If the query throws, the Insert stands.
            if (actionType == ActionType.Insert) {
                try {
                    tmpCursor = cr.query(baseUri, fileProjection, (fileProjection[0] + "=?"), new String[] { file.getAbsolutePath() },
                                            null);
                    if (tmpCursor.getCount() > 0) {
                        actionType = ActionType.Update;
                    }
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (tmpCursor != null) {
                        tmpCursor.close();
                    }
                }
            }
            
            ContentValues values = new ContentValues();
            values.put(fileProjection[0], file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, vFile.getMimeType().toString());
            values.put(MediaStore.MediaColumns.SIZE, vFile.getSize());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            
            if (actionType == ActionType.Insert) {
                // DATE_ADDED is set only on insert, from the item's last-modified value.
                values.put(MediaStore.MediaColumns.DATE_ADDED,vFile.getLastModifiedDate());
                // Only for one device profile type and JPEG images is the orientation read from
                // the file's EXIF data and stored.
                if ((AppSettings.platformConfig instanceof SonyC6603Profile && item.getContentType() == ContentType.Image_File) &&
                	(vFile.getMimeType() == MimeType.i_jpeg || vFile.getMimeType() == MimeType.i_jpg)) {
                	
                	int orientation = BackupUtils.readExifRotation(file.getAbsolutePath(), 0);
                	values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
                }
                tmpUri = cr.insert(baseUri, values);
                if (tmpUri == null) {
                	AppLog.logMessage(Level.SEVERE, "Insert failure tmpUri == null");
                } else {
                	// The media row id becomes the whole local id, unlike meetings and SMS, which
                	// pack parts into the upper bits. A null uri is only logged and the method
                	// still returns true.
                	item.setLocalID(Integer.parseInt(tmpUri.getLastPathSegment()));
                }
                // Asks the media scanner to index the new file; this is skipped when create has
                // not stored a context.
                if (appContext != null) {
			        appContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + file.getAbsolutePath())));
			    }
            	
            } else if (actionType == ActionType.Update) {
            	
                cr.update(baseUri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
            } 
            return true;
        }
        return false;
    }
 
    /**
     * Reads every cached row of a type into a SyncItemList, sorted ascending on the table's key
     * column. The stored action ordinal is mapped back through ActionType.values(), so the enum
     * order must stay as it was when rows were written.
     */
    public SyncItemList queryItems(ContentType type) {

        String criterion = "";
        if ((type.getBitWise() & ContentType.File.getBitWise()) != 0) {
            criterion = columnNames[5];
        } else {
            criterion = columnNames[0];
        }

        criterion += " ASC";
        Cursor cursor = database.query(type.name(), columnNames, null, null, null, null, criterion);
        SyncItemList result = new SyncItemList(type.name(), 0);

        while (cursor.moveToNext()) {

            SyncItem item = new SyncItem(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
                ActionType.values()[cursor.getInt(3)], cursor.getInt(4) != 0, cursor.getString(5), cursor.getLong(6), cursor.getLong(7));
            result.add(item);
        }
        cursor.close();

        return result;
    }

    /**
     * Writes an SMS VItem. Delete removes the message, Update removes it and inserts it again,
     * Insert only inserts, and other action types return true with no change. The inserted
     * message's id becomes the new local id. Failures return false, with exceptionMark in the log
     * showing how far the method got.
     */
    protected boolean processVItemSMS(ContentResolver cr, VItem item) throws VItemException {

        VItem.SMS vSMS = (VItem.SMS) item.getBodyToken();
        long threadID = vSMS.getThreadID();
        int flags = vSMS.getMessageFlags();
        // In single-account mode the message id is the lower 32 bits of the local id, so
        // 12884901905 gives 17; otherwise the local id is used as is.
        long localID = AppSettings.platformConfig.isSingleAccount() ? item.getLocalID() & 0xffffffffL : item.getLocalID();
        String exceptionMark = "0";
        try {
            switch (item.getActionType()) {
                case Delete:
                    // In single-account mode the second argument is the local id with its lower 32
                    // bits cleared; otherwise it is the VItem's thread id.
                    deleteSms(cr, localID, AppSettings.platformConfig.isSingleAccount() ? item.getLocalID() & ~0xffffffffL : threadID, vSMS.getConFolder().uri);
                    return true;
                case Update:
                    deleteSms(cr, localID, AppSettings.platformConfig.isSingleAccount() ? item.getLocalID() & ~0xffffffffL : threadID, vSMS.getConFolder().uri);
                    break;
                case Insert:
                    break;
                default:
                    return true;
            }

            exceptionMark = "1";
            // Insertion is left to the platform profile. The id is parsed from the last segment of
            // the returned uri, so a null uri or a non-numeric segment fails into the catch.
            long newRemoteId = Long.parseLong(AppSettings.platformConfig.insertContent(cr, Uri.parse(vSMS.getConFolder().uri), vSMS.getAddress(),
                stripCarriageReturns(vSMS.getBodyText()), stripCarriageReturns(vSMS.getSubtitle()), vSMS.getDate(),
                (flags & VItem.MessageFlag.Read.bitWise) == VItem.MessageFlag.Read.bitWise,
                (flags & VItem.MessageFlag.NotifyDelivery.bitWise) == VItem.MessageFlag.NotifyDelivery.bitWise,
                threadID).getLastPathSegment());
            if (AppSettings.platformConfig.isSingleAccount()) {
                Cursor c = null;
                try {
                    // Looks up the thread the provider placed the new message in; if the lookup
                    // fails, the earlier thread id stays.
                    c = CalendarQuery.query(cr, new String[] { "thread_id" }, "_id = '" + newRemoteId + "'", "_id");
                    if (c != null && c.moveToFirst()) {
                        threadID = c.getLong(0);
                    }
                } catch (Exception e) {
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                exceptionMark = "2";
                // Packs thread above message, as readVItemSMS does, so a later Update or Delete
                // can split the id again.
                item.setLocalID(newRemoteId | (threadID << 32));
            } else {
                exceptionMark = "2";
                item.setLocalID(newRemoteId);
            }
            return true;
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "processVItem_SMS", "Unable to inject SMS into DB (line:" + exceptionMark + ")\n" + e, e);
            return false;
        }
    }

    /**
     * Deletes one message by appending its id to the folder uri. If that throws, it retries once
     * through the generic SMS uri with the same id and returns that deleted-row count.
     */
    protected int deleteSms(ContentResolver cr, long mId, long tId, String contFolder) throws Exception {
        int res = 0;
        try {
            res = cr.delete(Uri.parse(contFolder + "/" + mId), null, null);
        } catch (Exception e) {
            res = cr.delete(Uri.parse("content://sms/" + mId), null, null);
        }
        return res;
    }

    /**
     * Builds a file VItem from the current media row, splitting DATA at the last separator, so
     * /sdcard/DCIM/a.jpg gives folder /sdcard/DCIM and name a.jpg. The row id becomes the local id
     * and the full path the file id. A path with no separator, or any read error, returns
     * ChangeMonitor.emptyItem.
     */
    public VItem readVItemFile(Cursor c, DBconstans.ContentType cType) {

        VItem item = null;
        try {
            String filePath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            final char separator = File.separatorChar;
            String[] ar = { filePath.substring(0, filePath.lastIndexOf(separator)),
                filePath.substring(filePath.lastIndexOf(separator) + 1) };
            VItem.File vFile = new VItem.File(ar[1], ar[0], MimeType.getValueOf(c.getString(c
                .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))), c.getLong(c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)), c.getLong(c
                .getColumnIndex(MediaStore.MediaColumns.SIZE)));
            long id = c.getLong(c.getColumnIndex(MediaStore.MediaColumns._ID));
            item = new VItem(vFile, id, filePath);
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemFileBody", "Unable to retrieve file data",  e);
            return ChangeMonitor.emptyItem;
        }
        return item;
    }

    /**
     * Builds a meeting VItem from the current event row, taking its reminders from a reminder
     * cursor sorted by event id and its attendees through the subclass. Events must arrive in
     * ascending id order, as queryMeetingCursors sorts them, because the reminder cursor only
     * moves forward, except for one step back when the same event is read again. The local id
     * packs the event id in the upper 32 bits and a recurrence id in the lower.
     */
    public VItem readVItemMeeting(Cursor[] cursors) {
        try {
            int eventId = cursors[0].getInt(cursors[0].getColumnIndex("_id"));
            VItem.Meeting vMeeting = new VItem.Meeting(cursors[0].getString(cursors[0].getColumnIndex("title")),
                    new Date(cursors[0].getLong(cursors[0].getColumnIndex("dtstart"))),
                    new Date(cursors[0].getLong(cursors[0].getColumnIndex("dtend"))));
            vMeeting.location = cursors[0].getString(cursors[0].getColumnIndex("eventLocation"));
            vMeeting.description = cursors[0].getString(cursors[0].getColumnIndex("description"));
            // The same timezone column is read both as a number and as its location string.
            vMeeting.timeZone = cursors[0].getInt(cursors[0].getColumnIndex("timezone"));
            vMeeting.timeZoneLocation = cursors[0].getString(cursors[0].getColumnIndex("timezone"));
            boolean allDay = cursors[0].getInt(cursors[0].getColumnIndex("allDay")) != 0;
            vMeeting.isAllDayEvent = allDay;
            if (allDay) {
                // all-day events are stored shifted by the local zone offset
                TimeZone zone = TimeZone.getDefault();
                // Reverses the shift applied when all-day events are written. For example, a
                // summer start in a UTC+2 zone with one hour of DST moves back 10800000 ms.
                vMeeting.startDate = new Date(vMeeting.startDate.getTime() - zone.getRawOffset()
                        - (zone.useDaylightTime() && zone.inDaylightTime(vMeeting.startDate) ? zone.getDSTSavings() : 0));
                vMeeting.endDate = new Date(vMeeting.endDate.getTime() - zone.getRawOffset()
                        - (zone.useDaylightTime() && zone.inDaylightTime(vMeeting.endDate) ? zone.getDSTSavings() : 0));
            }
            boolean hasAlarm = cursors[0].getInt(cursors[0].getColumnIndex("hasAlarm")) != 0;
            // The subclass hook reads its own columns from the same row before reminders and
            // attendees are handled.
            readMeetingRow(cursors[0], vMeeting);
            int recurrenceId;
            // Recurring events, which have a non-null rrule, use their own id as the recurrence id
            // and all others use 0. So event 42 with a rule gets local id (42 << 32) | 42.
            if (cursors[0].getString(cursors[0].getColumnIndex("rrule")) != null) {
                recurrenceId = cursors[0].getInt(cursors[0].getColumnIndex("_id"));
            } else {
                recurrenceId = 0;
            }
            if (recurrenceId > Integer.MAX_VALUE) {
                throw new Exception("Recurrence ID id must be less or equal 2147483647");
            }
            // Reminders are read only when the event has an alarm and a reminder cursor exists.
            boolean hasReminder = hasAlarm && cursors[1] != null;
            // When the same event id comes again, the cursor moves back by skipCount rows. If that
            // move fails, hasReminder is false and the event gets no reminders.
            if (hasReminder && eventId == lastEventId) {
                // step back over the reminders read ahead for the previous row
                hasReminder = cursors[1].move(-skipCount);
                if (hasReminder) {
                    skipCount = 0;
                }
            }
            // Skips reminders of lower event ids and stops at the first higher one, leaving the
            // cursor there for the next event. Each matching reminder sets one time under its
            // method name.
            while (hasReminder) {
                int reminderEventId = cursors[1].getInt(cursors[1].getColumnIndex("event_id"));
                if (reminderEventId > eventId) {
                    break;
                }
                if (reminderEventId < eventId) {
                    hasReminder = cursors[1].moveToNext();
                    continue;
                }
                try {
                    vMeeting.setReminderTime(reminderMethodNames.get(cursors[1].getInt(cursors[1].getColumnIndex("method"))), "RRT",
                            cursors[1].getInt(cursors[1].getColumnIndex("minutes")));
                } catch (Exception e) {
                    AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemMeetingBody", "Unable to set reminder upon vMeeting\n" + vMeeting, e);
                }
                hasReminder = cursors[1].moveToNext();
                // Counts rows passed after the event changed, so a repeat of this event can step
                // back. No counting happens on the first event after a reset, while lastEventId is
                // still -1.
                if (hasReminder && lastEventId != eventId && lastEventId != -1) {
                    skipCount++;
                }
            }
            try {
                // Attendee read errors are logged and do not drop the meeting.
                if (vMeeting.hasAttendeeData) {
                    readAttendees(cursors[2], vMeeting, eventId);
                }
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to retrieve attendee information: " + vMeeting + "\nCursor: " + cursors[2]
                        + "\nCurosorSize: " + (cursors[2] != null ? String.valueOf(cursors[2].getCount()) : "NULL"), e);
            }
            // Remembered so the next call can tell a repeated event from a new one.
            lastEventId = eventId;
            return new VItem(vMeeting, recurrenceId | (long) eventId << 32);
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemMeetingBody", "VMeeting creation error\n", e);
            return ChangeMonitor.emptyItem;
        }
    }

    /**
     * Builds a clause that excludes each calendar id from the subclass's list, joined with AND;
     * ids 3 and 5 give (CALENDAR_ID <> 3 AND CALENDAR_ID <> 5). It returns null when there is
     * nothing to exclude.
     */
    protected String buildCalendarFilter() {
		ArrayList<String> excludedCalendars = getExcludedCalendarIds();
        if (excludedCalendars == null || excludedCalendars.size() == 0) {
        	return null;
        }
        StringBuilder sb = new StringBuilder("(");
        for (String calendarId : excludedCalendars) {
        	if (sb.length() > 1) {
        		sb.append(" AND ");
        	}
        	sb.append(Calendar.Events.CALENDAR_ID).append(" <> ").append(calendarId);
        }
        return sb.append(")").toString();
    }
    
    /**
     * Opens the event cursor for events starting after timeBegin and ending before timeEnd, both
     * bounds exclusive. It also opens unfiltered reminder and attendee cursors sorted by event id,
     * which readVItemMeeting walks in step with the events. The fourth slot stays null, and the
     * caller must close the cursors.
     */
    public Cursor[] queryMeetingCursors(ContentResolver contentResolver, long timeBegin, long timeEnd) {
        Cursor[] cursors = new Cursor[4];
        String[] projection = eventColumns;
        // For one device profile type, an extra deleted column is fetched and deleted events are
        // filtered out below.
        if (AppSettings.platformConfig instanceof MotorolaXt910Profile) {
            projection = new String[eventColumns.length + 1];
            System.arraycopy(eventColumns, 0, projection, 0, eventColumns.length);
            projection[eventColumns.length] = "deleted";
        }
        String calendarFilter = buildCalendarFilter();
        // Unless all calendars are read, only the calendar chosen by findCalendarId is included;
        // the exclusion filter applies either way.
        cursors[0] = Calendar.Events.query(contentResolver, projection, Calendar.Events.DTSTART
                + " > " + timeBegin + " AND "
                + Calendar.Events.DTEND + " < "
                + timeEnd
                + (allCalendars ? "" : (" AND " + Calendar.Events.CALENDAR_ID + " = " + Integer.toString(getCalendarId())))
                + ((AppSettings.platformConfig instanceof MotorolaXt910Profile) ? " AND deleted = 0" : "")
                + (calendarFilter == null ? "" : (" AND " + calendarFilter)),
                Calendar.Events._ID + (allCalendars ? ("," + Calendar.Events.CALENDAR_ID) : "") + " ASC");
        cursors[1] = contentResolver.query(Calendar.Reminders.CONTENT_URI, null, null, null, Calendar.Reminders.EVENT_ID + " ASC");
        cursors[2] = contentResolver.query(Calendar.Attendees.CONTENT_URI, null, null, null, Calendar.Attendees.EVENT_ID + " ASC");
        return cursors;
    }

    /**
     * Picks the first calendar, in id order, that matches the profile's account settings and is
     * not excluded. It returns 1 without a query when allCalendars is set, and a SecurityException
     * propagates so callers can mark calendars as not ready.
     */
    protected int findCalendarId(ContentResolver contentResolver) {
        if (allCalendars) {
            return 1;
        }
        Cursor cursor = null;
        int i = -1;
        boolean extended = false;
        StringBuilder whereBuilder = new StringBuilder("");
        // The filter uses whichever profile values are set: the account name with an optional
        // type, the type alone, or no sync account at all. A domain, when set, adds a display-name
        // match.
        if (AppSettings.platformConfig.getAccountName() != null) {
            whereBuilder
                    .append(Calendar.Calendars._SYNC_ACCOUNT)
                    .append(" = '")
                    .append(AppSettings.platformConfig.getAccountName())
                    .append("'");
            if (AppSettings.platformConfig.getAccountType() != null) {
                whereBuilder
                        .append(" AND ")
                        .append(Calendar.Calendars._SYNC_ACCOUNT_TYPE)
                        .append(" = '")
                        .append(AppSettings.platformConfig.getAccountType())
						.append("'");
            }
        } else if (AppSettings.platformConfig.getAccountType() != null) {
            whereBuilder
                    .append(Calendar.Calendars._SYNC_ACCOUNT_TYPE)
                    .append(" = '")
                    .append(AppSettings.platformConfig.getAccountType())
                    .append("'");
        } else {
            whereBuilder
                    .append(Calendar.Calendars._SYNC_ACCOUNT)
                    .append(" IS NULL ");
        }
        if (AppSettings.platformConfig.getAccountDomain() != null) {
            whereBuilder
                    .append(" AND ")
                    .append(Calendar.Calendars.DISPLAY_NAME)
                    .append(" = '")
                    .append(AppSettings.platformConfig.getAccountDomain())
                    .append("'");
        }
		ArrayList<String> excludedCalendars = getExcludedCalendarIds();
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
                cursor = contentResolver.query(Calendar.Calendars.CONTENT_URI,
                    new String[] { Calendar.Calendars._ID, Calendar.Calendars._SYNC_ACCOUNT, Calendar.Calendars._SYNC_ACCOUNT_TYPE, Calendar.Calendars.DISPLAY_NAME },
                    whereBuilder.toString(), null, Calendar.Calendars._ID + " ASC");
                while (cursor.moveToNext()) {
                    int returnValue = cursor.getInt(0);
                    // The first id not in the excluded list wins; a null list excludes nothing.
                    if (excludedCalendars == null || !excludedCalendars.contains(String.valueOf(returnValue))) {
                        return returnValue;
                    }
                }
                // With no usable match, the result is -1 if the profile supports messages and 0 if
                // it does not.
                extended = AppSettings.platformConfig.supportsMessages();
                // With no usable match the result is -1 if the profile supports messages
                // and 0 otherwise. Below SDK 5 it is 0, and other errors give -1.
                i = extended ? -1 : 0;
            } else {
                i = 0;
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
        	AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "getCalendarID", "Unable to retrieve calendar ID", e);
            i = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return i;
    }

    public abstract Cursor[] queryContacts(ContentResolver contentResolver);
    public abstract VItem readVItem(Cursor[] cursor, boolean charset) throws CursorIndexOutOfBoundsException;
    public abstract VItem normalizeVItem(VItem vItem);
    protected abstract ArrayList<String> getExcludedCalendarIds();
    protected abstract void fillMeetingValues(ContentValues values, VItem.Meeting meeting);
    protected abstract void readMeetingRow(Cursor cursor, VItem.Meeting meeting);
    protected abstract void readAttendees(Cursor cursor, VItem.Meeting meeting, int eventId);
    protected abstract void writeAttendees(ContentResolver contentResolver, VItem.Meeting meeting, int eventId) throws Exception;
    protected abstract boolean processVItemContact(ContentResolver contentResolver, VItem item) throws VItemException;

    
    /**
     * Checks and normalizes a record's value by field number. Field 1 keeps only dialable
     * characters, fields 34, 54 and 203 convert dates, and other fields keep their value. With
     * direction true, platform text becomes VItem date text and the result is written back into
     * the given record; with false, VItem text becomes platform text. Any failed date conversion
     * ends in InvalidPropertiesFormatException.
     */
    public static VRecord validateVRecord(VRecord vRecord, boolean direction) throws InvalidPropertiesFormatException {
        // Works on a copy, so the input record changes only when direction is true.
        VRecord valid = new VRecord(vRecord.getField(), vRecord.getAttribute(), vRecord.getValue());

        boolean currValid = true;
        String value = null;

        // The field must be an IntegerField; any other type throws ClassCastException to the
        // caller.
        switch (((IntegerField) valid.getField()).getField()) {
	        case 1:
	        	// keep only dialable characters
	        	value = valid.getValue().toString().replaceAll("[^*+pwPW#\\d]", "").trim();
	        	if (!value.matches("[*+pwPW#\\d]*")) {
	        		value = "";
	        	}
	            break;
	
	        case 34:
	        case 54:
	        case 203:
	            try {
	                if (direction) {
	                    value = VItem.VItemDateFormat.format(AppSettings.platformConfig.parseDate(valid.getValue().toString()));
	                } else {
	                    value = AppSettings.platformConfig.formatDate(VItem.VItemDateFormat.parse(valid.getValue().toString()));
	                }
	            } catch (Exception e1) {
	                AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "validateVrecord", "Unable to convert from VItem Date type into platform date type", e1);
	                if (!direction) {
	                    try {
	                        AppSettings.platformConfig.getDateFormat().parse(valid.getValue().toString());
	                    } catch (ParseException e2) {
	                        throw new InvalidPropertiesFormatException(e2);
	                    }
	                }
	            }
	            break;

	        // Unknown fields skip validation, and the copy keeps the original value.
	        default:
	        	currValid = false;
	        	break;
        }

        if (currValid) {
            // A null value here means the date conversion failed, so the record is rejected.
            if (value == null || valid.getValue().equals("")) {
                throw new InvalidPropertiesFormatException("[" + value + "] Does not match the format of: " + vRecord);
            }
            valid.setValue(new BaseValue(value));
        }
        if (direction) {
            vRecord.setValue(valid.getValue());
        }

        return valid;
    }

    /**
     * Removes every carriage return and keeps line feeds; null stays null.
     */
    public static String stripCarriageReturns(String value) {
        return value == null ? null : value.replace("\r", "");
    }

    /**
     * Flattens the nested path arrays, skipping null groups, then sorts, prunes nested paths and
     * scans what remains.
     */
    public static void scanMediaPaths(Context mContext, String[][] paths) {

        if (paths == null) {
            return;
        }

        Vector<File> scanPaths = new Vector<File>();
        for (String[] pathList : paths) {
            if (pathList != null) {
                for (String path : pathList) {
                    scanPaths.add(new File(path));
                }
            }
        }

        // After sorting, whenever a path starts with the one before it, the later and longer
        // one is removed. The check then repeats at the same position, so ["/a", "/a/b"] becomes
        // ["/a"].
        Collections.sort(scanPaths);

        for (int i = 1; i < scanPaths.size(); i++) {
            if (scanPaths.get(i).getAbsolutePath().startsWith(scanPaths.get(i - 1).getAbsolutePath())) {
            	scanPaths.remove(i--);
            }
        }

        File[] scanPaths4Real = new File[scanPaths.size()];
        if (scanPaths.size() > 0) {
            scanFiles(mContext, scanPaths.toArray(scanPaths4Real));
        }
    }

    /**
     * Scans the contents of each existing, visible, readable path. A plain file's listFiles gives
     * null, so nothing is scanned for it; only directories produce work.
     */
    public static void scanFiles(final Context mContext, File[] paths) {

        for (File path : paths) {
            if (path != null) {
                if (path.exists() && !path.isHidden() && path.canRead()) {
                    scanFilesRecursively(null, mContext, path.listFiles());
                } else {
                    AppLog.logFromClass(Level.WARNING, ContentCache.class, "scanMediaPaths", "Scan media path failed: " + path);
                }
            }
        }
    }

	/**
	 * Walks a directory tree, broadcasts a media-scan intent for each visible file whose extension
	 * MimeType accepts, and recurses into subdirectories. Other entries are logged.
	 */
	private static void scanFilesRecursively(
			MediaScannerConnection mediaScannerConnection, Context mContext,
			File[] fileList) {

		if (fileList == null) {
			return;
		}
		for (File file : fileList) {
			if (file != null) {
				// Hidden files fail this test, but hidden directories still reach the recursive
				// branch below.
				if (file.exists() && file.isFile() && !file.isHidden() && !file.isDirectory()
						&& DBconstans.MimeType.isValidExtension(file.getAbsolutePath())) {
					mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + file.getAbsolutePath())));
				} else if (file.isDirectory()) {
					scanFilesRecursively(mediaScannerConnection, mContext, file.listFiles());
				} else {
					AppLog.logFromClass(Level.WARNING, DBconstans.class, "scanMediaRecurrence", "Unable to scan: "+ file);
				}
			}
		}
	}

    protected static Comparator<VRecord> createComparator(final int mask, boolean isAscending) {
        return new RecordComparator(isAscending, mask);
    }

    /**
     * Groups a contact's address records (field 20) into one string per address, keyed by the low
     * 11 bits of the attribute. Records are sorted first so address records sit together. The walk
     * stops at the first record of another field, and the map is empty if the first sorted record
     * is not an address.
     */
    public static HashMap<Integer, String> composeAddressStrings(VItem.Contact vContact) {

        final int AND_CONTACT = 20;
        int prev = 1;
        int next = 0;
        StringBuilder builder = new StringBuilder();
        HashMap<Integer, String> adr = new HashMap<Integer, String>();

        if (vContact.isEmpty()) {
            return adr;
        }
        try {
            Collections.sort(vContact, createComparator(0x7ff, true));
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "composeAddressStrings", "Sorting contact error:\n" + vContact, e);
        }
        VRecord prevVRecord = vContact.get(0);
        // The first record's attribute opens the first group.
        prev = ((IntegerAttribute) prevVRecord.getAttribute()).getAttribute();
        Iterator<VRecord> iter = vContact.iterator();

        if (((IntegerField) prevVRecord.getField()).getField() != AND_CONTACT) {
            return adr;
        }

        while (iter.hasNext() && ((IntegerField) prevVRecord.getField()).getField() == AND_CONTACT) {

            VRecord curVRecord = iter.next();
            if (AND_CONTACT != ((IntegerField) curVRecord.getField()).getField()) {
                break;
            }
            next = ((IntegerAttribute) curVRecord.getAttribute()).getAttribute();
            // the low 11 bits identify the address the record belongs to
            if ((next & 0x7ff) != (prev & 0x7ff)) {
                // A change of address stores the finished group under the previous address number.
                // For example, attributes 0x801 then 0x802 store key 1 here and key 2 after the
                // loop.
                adr.put(prev & 0x7ff, builder.toString());
                builder = new StringBuilder();
                prev = next;
            }
            boolean attrPresent = false;
            // Each public Attributes constant whose bits overlap the record's flags above the low
            // 11 bits adds NAME=value;. A record with no such flag adds its bare value instead.
            for (java.lang.reflect.Field f : DBconstans.Attributes.class.getFields()) {
                try {
                    if ((f.getInt(null) & next & ~0x7ff) != 0) {
                        builder.append(f.getName()).append("=")
                            .append(((BaseValue) curVRecord.getValue()).getToken()).append(";");
                        attrPresent = true;
                    }
                } catch (IllegalAccessException e1) {
                }
            }
            if (!attrPresent) {
                builder.append(((BaseValue) curVRecord.getValue()).getToken());
            }
        }
        // The last group is stored under the last record's address number; an empty builder adds
        // nothing.
        if (builder.length() > 0) {
            adr.put(next & 0x7ff, builder.toString());
        }

        return adr;
    }

    /**
     * Turns one address string back into records. Each NAME=value; part becomes an address record
     * whose attribute is the named Attributes constant OR the address number from the low 11 bits
     * of attr. A string with no = becomes a single record holding the whole text.
     */
    public static Vector<VRecord> parseVItemRecords(int attr, String addressStr) {
        final int AND_CONTACT = 20;
        final int addressType = attr & 0x7ff;
        Vector<VRecord> exProps = new Vector<VRecord>();

        int ind = 0;
        int eqIndex;
        while ((eqIndex = addressStr.indexOf("=", ind)) != -1) {
            String attrName = addressStr.substring(ind, eqIndex);
            // Each part ends at the next ; or at the end of the string, so A=x;B=y yields values x
            // and y.
            int end = addressStr.indexOf(";", ind);
            if (end == -1) {
                end = addressStr.length();
            }
            boolean found = false;
            for (java.lang.reflect.Field f : DBconstans.Attributes.class.getFields()) {
                if (f.getName().equals(attrName)) {
                    try {
                        exProps.add(new VRecord(new IntegerField(AND_CONTACT),
                            new IntegerAttribute(f.getInt(null) | addressType), new BaseValue(
                                addressStr.substring(addressStr.indexOf("=", ind) + 1, end))));
                        found = true;
                    } catch (Exception e) {
                        found = false;
                    }
                    break;
                }
            }
            // One unknown name discards every part found so far and falls back to the
            // single-record form below.
            if (!found) {
                exProps.clear();
                break;
            }
            ind = end + 1;
        }
        if (exProps.size() == 0) {
            exProps.add(new VRecord(new IntegerField(AND_CONTACT), new IntegerAttribute(
                addressType), new BaseValue(addressStr)));
        }
        return exProps;
    }    
}
