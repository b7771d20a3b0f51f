/*
 * Runs the app's backup jobs for contacts, calendar events and SMS against providers registered
 * under the platform authorities, then checks both the item text and the provider rows. setUp
 * registers the providers, inserts one calendar under the configured account, and then fills the
 * static AppSettings slots (cache, statistics, scan tracker) that the code under test reads. A
 * scan goes through monitor.monitor with a profile that leaves out the file types; getItems then
 * yields the items that changed. monitorItem records each item as synced, so the next scan reports
 * only new differences. Restore tests build items from item-list text, write them with commitItem,
 * and check the result with direct queries.
 */
package com.galravo.backup.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Telephony;

import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.Statistics.StatsCollector;
import com.galravo.backup.AppData.Vitems.BaseAttribute;
import com.galravo.backup.AppData.Vitems.BaseField;
import com.galravo.backup.AppData.Vitems.BaseValue;
import com.galravo.backup.AppData.Vitems.IToken;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemCollection;
import com.galravo.backup.AppData.Vitems.VRecord;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.devices.AppSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import hostproviders.CalendarProvider;
import hostproviders.ContactsProvider;
import hostproviders.SmsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data jobs against the contacts, calendar and SMS provider stand-ins: read for a backup into
 * item text and back, write restored items by action, and detect changes between scans. The cache
 * is the one ContentCache.create picks for the running SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /**
     * Milliseconds in a day, 86,400,000. Because DAY is a long, products such as 400 * DAY are
     * computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The application's resolver, used both to seed rows and to read back what the jobs wrote.
     */
    private ContentResolver cr;
    /**
     * The same object is stored in AppSettings.scanTracker, so scans started here and scans
     * started by the code under test share one sync state.
     */
    private ChangeMonitor monitor;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.initialize(context);
        // Each provider is created under its authority, so resolver calls on the contract URIs
        // reach it.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        // The SMS authority is taken from the inbox content URI instead of being written out.
        Robolectric.buildContentProvider(SmsProvider.class).create(Telephony.Sms.CONTENT_URI.getAuthority());
        cr = context.getContentResolver();
        // The calendar row is inserted before ContentCache.create runs. Events added later take
        // its id from getCalendarId.
        insert(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.NAME, "Personal",
                CalendarContract.Calendars.ACCOUNT_NAME, AppSettings.platformConfig.getAccountName(),
                CalendarContract.Calendars.ACCOUNT_TYPE, AppSettings.platformConfig.getAccountType(),
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, AppSettings.platformConfig.getAccountDomain());

        AppSettings.calendarHelper = ContentCache.create(context);
        // A new collector is assigned in every setUp, so counts from one test never reach the
        // next.
        AppSettings.statistics = new StatsCollector(ContentType.File.bitWise);
        // The chained assignment puts the same monitor in the field and in
        // AppSettings.scanTracker.
        AppSettings.scanTracker = monitor = new ChangeMonitor(context);
    }

    @Test
    public void readsContactsEventsAndSmsIntoItemTextAndParsesThemBack() throws Exception {
        // Two items of each type are added because parseBack asserts exactly two items per type.
        addContact("Dana", "050-1111111");
        addContact("Eli", "050-2222222");
        long now = System.currentTimeMillis();
        addEvent("Dentist", now + DAY, 15);
        addEvent("Lunch", now + 2 * DAY, -1);
        addSms("+972501111111", "Hi there", Telephony.Sms.MESSAGE_TYPE_INBOX);
        addSms("+972502222222", "On my way", Telephony.Sms.MESSAGE_TYPE_SENT);

        // A full scan that leaves out the file types. Afterwards getItems returns the contacts,
        // meetings and messages it found.
        monitor.monitor(null, BackupActionType.Backup, profile(), false, false);

        Set<String> read = new HashSet<>();
        for (VItem item : parseBack(ContentType.Contact)) {
            VItem.Contact contact = (VItem.Contact) item.getBodyToken();
            // The expected set pairs field 31 with the given name and field 1 with the phone. The
            // dashes are gone: "050-1111111" is read back as "0501111111".
            read.add(value(contact, 31) + " " + value(contact, 1));
        }
        for (VItem item : parseBack(ContentType.Meeting)) {
            VItem.Meeting meeting = (VItem.Meeting) item.getBodyToken();
            // An event added with -1 has no reminder row, and its reminder time reads back as -1.
            read.add(meeting.subject + " " + meeting.getReminderTime("RDEF", "RRT"));
        }
        for (VItem item : parseBack(ContentType.SMS)) {
            VItem.SMS sms = (VItem.SMS) item.getBodyToken();
            // The folder comes from the message type: MESSAGE_TYPE_INBOX reads back as "Inbox" and
            // MESSAGE_TYPE_SENT as "SentItems".
            read.add(sms.getConFolder() + " " + sms.getAddress() + " " + sms.getBodyText());
        }
        // Comparing sets makes the check independent of the order the scan returns items in.
        assertEquals(set("Dana 0501111111", "Eli 0502222222", "Dentist 15", "Lunch -1",
                "Inbox +972501111111 Hi there", "SentItems +972502222222 On my way"), read);
    }

    @Test
    public void aMeetingGetsOnlyItsOwnRemindersAndAMessageKeepsItsReadState() throws Exception {
        long now = System.currentTimeMillis();
        // an earlier event, outside the backup window, with a reminder of its own
        long old = insert(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID, AppSettings.calendarHelper.getCalendarId(),
                CalendarContract.Events.TITLE, "Old", CalendarContract.Events.DTSTART, now - 400 * DAY,
                CalendarContract.Events.DTEND, now - 400 * DAY + 3600 * 1000L, CalendarContract.Events.HAS_ALARM, 1);
        // The 30-minute email reminder belongs to the old event only. No expected value below is
        // 30.
        insert(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID, old,
                CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_EMAIL, CalendarContract.Reminders.MINUTES, 30);
        addEvent("Dentist", now + DAY, 15);
        addEvent("Lunch", now + 2 * DAY, -1);
        // Inserted with READ set to 1, unlike addSms, which leaves READ out.
        insert(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, "+972501111111", Telephony.Sms.BODY, "Seen",
                Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX, Telephony.Sms.DATE, now, Telephony.Sms.READ, 1);
        addSms("+972502222222", "New", Telephony.Sms.MESSAGE_TYPE_INBOX);

        // The old event is 400 days back, so parseBack still finds exactly two meetings: Dentist
        // and Lunch.
        monitor.monitor(null, BackupActionType.Backup, profile(), false, false);

        Set<String> read = new HashSet<>();
        for (VItem item : parseBack(ContentType.Meeting)) {
            VItem.Meeting meeting = (VItem.Meeting) item.getBodyToken();
            // Dentist expects 15 under RDEF and -1 under REM, so the alert reminder appears only
            // under RDEF. Lunch expects -1 under both.
            read.add(meeting.subject + " " + meeting.getReminderTime("RDEF", "RRT") + " " + meeting.getReminderTime("REM", "RRT"));
        }
        for (VItem item : parseBack(ContentType.SMS)) {
            VItem.SMS sms = (VItem.SMS) item.getBodyToken();
            read.add(sms.getBodyText() + " " + sms.getMessageFlags());
        }
        // The message flags follow READ: the row inserted with READ = 1 gives 1, and the one from
        // addSms gives 0.
        assertEquals(set("Dentist 15 -1", "Lunch -1 -1", "Seen 1", "New 0"), read);
    }

    @Test
    public void anEditedMeetingKeepsItsEndTimeInTheSyncState() throws Exception {
        long start = System.currentTimeMillis() + DAY;
        // The event runs one hour, so its DTEND is start + 3,600,000 ms.
        addEvent("Dentist", start, -1);
        // the first scan inserts the meeting, the second updates it under its new title
        for (String title : new String[] { "Dentist", "Dentist at 10" }) {
            // The update has no selection, so it renames every event. Only one event exists here.
            ContentValues rename = new ContentValues();
            rename.put(CalendarContract.Events.TITLE, title);
            cr.update(CalendarContract.Events.CONTENT_URI, rename, null, null);
            // Each round scans, then records every changed meeting as synced. The second round
            // therefore stores the renamed meeting over the first one.
            monitor.monitor(null, BackupActionType.Backup, profile(), false, false);
            for (VItem item : monitor.getItems(ContentType.Meeting, false))
                monitor.monitorItem(item, BackupActionType.Backup, false);
        }
        // The stored sync item still carries the DTEND that addEvent set, start plus one hour,
        // after the update.
        assertEquals(start + 3600 * 1000L, AppSettings.calendarHelper.queryItems(ContentType.Meeting).get(0).getEndTime());
    }

    @Test
    public void aRecordReportsItsOwnParseAndSizeAfterAChange() throws Exception {
        VRecord record = new VRecord();
        // "31:0=Dana" has 9 characters, so the range 0 to 9 covers the whole record.
        assertTrue(record.parse("31:0=Dana", 0, 9));
        // the "=" lies past the end this time
        assertFalse(record.parse("31:0=Dana", 0, 3));
        record.setValue(new BaseValue("Dana Levi"));
        // After the new value, the byte count matches the length of the record's text, which is
        // all ASCII here.
        assertEquals(record.toString().length(), record.getVItemByteCount());
        IToken.IField field = record.getField();
        // setTokens returns false for these tokens, and the field read before the call is still
        // the one returned after it.
        assertFalse(record.setTokens(new Object[] { new BaseField(), new BaseAttribute(), "Dana" }));
        assertSame(field, record.getField());
    }

    @Test
    public void aReferenceOnlyItemKeepsItsFlagWhenWrittenAgain() throws Exception {
        VItemCollection written = new VItemCollection();
        // The body carries IF=2. The assertion expects it to come back as only_Reference after the
        // item is written with toString and parsed again.
        written.add(restored("Contact", ActionType.Insert, 5, "IF=2\r\n31:0=Dana\r\n"));
        VItem read = VItemCollection.parse(IntegerField.class, IntegerAttribute.class, BaseValue.class, written.toString(), 0, null).get(0);
        assertEquals(VItem.ReferenceRemovalFlag.only_Reference, read.getReferenceRemovalFlag());
    }

    @Test
    public void theSyncStateReadBackFindsAnItemByItsRemoteId() throws Exception {
        // Each row gives a local id and a remote id. The remote ids fall (30, 20, 10) while the
        // local ids rise (1, 2, 3), so a lookup by remote id 30 has to return local id 1.
        for (long[] row : new long[][] {{1, 30}, {2, 20}, {3, 10}})
            AppSettings.calendarHelper.insertItem(ContentType.Contact, new SyncItem(row[0], row[1], 0, ActionType.Selected, true));
        // the caches come back ordered by local id
        ChangeMonitor reloaded = new ChangeMonitor(RuntimeEnvironment.getApplication());
        // A new ChangeMonitor reads the stored sync state afresh instead of reusing the setUp
        // monitor.
        assertEquals(1, reloaded.getDbItemById(ContentType.Contact, 30).getLocalId());
    }

    @Test
    public void aRestoredFileKeepsItsDateAndCrc() throws Exception {
        VItem.File file = (VItem.File) restored("File", ActionType.Insert, -1,
                "FN=a.jpg\r\nFP=/sdcard/DCIM/\r\nFD=20261201120000\r\nMT=image/jpeg\r\nFS=3\r\nCRC=80000001\r\n").getBodyToken();
        // FD is read with VItemDateFormat, so the expected time comes from parsing the same text.
        assertEquals(VItem.VItemDateFormat.parse("20261201120000").getTime(), file.getLastModifiedDate());
        // The CRC text is read as hex into an int. 0x80000001 has the top bit set, so as an int it
        // is negative, and it must still match.
        assertEquals(0x80000001, file.getFileCRC());
    }

    @Test
    public void writesRestoredItemsIntoTheProvidersByAction() throws Exception {
        ContentCache cache = AppSettings.calendarHelper;
        // Selects only the structured-name data row of the contact.
        String name = "mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'";

        // Local id -1 marks an item that does not exist on the device yet. After commitItem,
        // getLocalID gives the new row's id, which the update and delete below use.
        VItem contact = restored("Contact", ActionType.Insert, -1, "31:0=Dana\r\n32:0=Levi\r\n1:32=0501234567\r\n");
        assertTrue(cache.commitItem(cr, contact));
        assertEquals("Dana", column(ContactsContract.Data.CONTENT_URI, StructuredName.GIVEN_NAME, name));
        assertTrue(cache.commitItem(cr, restored("Contact", ActionType.Update, contact.getLocalID(), "31:0=Dina\r\n")));
        assertEquals("Dina", column(ContactsContract.Data.CONTENT_URI, StructuredName.GIVEN_NAME, name));
        // After the update, no phone row is left. The data written on update is only the body
        // sent, which here holds just the given name.
        assertNull(column(ContactsContract.Data.CONTENT_URI, Phone.NUMBER, "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"));
        assertTrue(cache.commitItem(cr, restored("Contact", ActionType.Delete, contact.getLocalID(), "")));
        // The delete removes the raw contact itself, not only its data rows.
        assertNull(column(ContactsContract.RawContacts.CONTENT_URI, "_id", null));

        // The attendee value lists two addresses separated by ";".
        VItem meeting = restored("Meeting", ActionType.Insert, -1, "SDT:0=20270301100000\r\nEDT:0=20270301110000\r\nSUB:0=Dentist\r\nRDEF:RRT=15\r\nATT:AR=a@x.com;b@x.com\r\n");
        assertTrue(cache.commitItem(cr, meeting));
        // Two attendee rows are expected, one for each address in the ATT value.
        assertEquals("2", column(CalendarContract.Attendees.CONTENT_URI, "COUNT(*)", null));
        // The event's row id is taken from the upper 32 bits of the meeting's local id.
        assertEquals("15", column(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES, "event_id = " + (meeting.getLocalID() >>> 32)));
        assertTrue(cache.commitItem(cr, restored("Meeting", ActionType.Update, meeting.getLocalID(), "SDT:0=20270301120000\r\nEDT:0=20270301130000\r\nSUB:0=Moved\r\n")));
        assertEquals("Moved", column(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null));
        // The update body has no RDEF line, and the event is left with no reminder row.
        assertNull(column(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES, null));
        assertTrue(cache.commitItem(cr, restored("Meeting", ActionType.Delete, meeting.getLocalID(), "")));
        assertNull(column(CalendarContract.Events.CONTENT_URI, "_id", null));

        // Address, date and folder lines shared by the insert, update and delete below.
        String sms = "AF=+972501234567\r\nMD=20261201120000\r\nFL=Inbox\r\n";
        VItem message = restored("SMS", ActionType.Insert, -1, sms + "BD=Hello\r\nFLG=1\r\n");
        assertTrue(cache.commitItem(cr, message));
        // Type 1 is MESSAGE_TYPE_INBOX, from FL=Inbox. FLG=1 is stored as READ = 1.
        assertEquals("1", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.READ, "body = 'Hello' AND type = 1"));
        VItem edited = restored("SMS", ActionType.Update, message.getLocalID(), sms + "BD=Hello again\r\n");
        assertTrue(cache.commitItem(cr, edited));
        assertEquals("Hello again", column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY, null));
        // The delete uses the local id the update returned. The provider is then empty.
        assertTrue(cache.commitItem(cr, restored("SMS", ActionType.Delete, edited.getLocalID(), sms)));
        assertNull(column(Telephony.Sms.CONTENT_URI, "_id", null));
    }

    @Test
    public void detectsAddedEditedAndRemovedContactsThenNothing() throws Exception {
        // addContact returns the raw contact id. The map below is keyed by item local ids, so the
        // assertion expects a contact's local id to equal that raw id.
        long kept = addContact("Dana", "0501111111");
        long removed = addContact("Eli", "0502222222");
        // Before any sync state exists, both contacts are reported.
        Vector<VItem> first = scanContacts();
        assertEquals(2, first.size());
        // Recording both as synced makes them the baseline for the next scan.
        for (VItem item : first)
            monitor.monitorItem(item, BackupActionType.Backup, false);

        long added = addContact("Noa", "0503333333");
        ContentValues rename = new ContentValues();
        rename.put(StructuredName.GIVEN_NAME, "Danny");
        cr.update(ContactsContract.Data.CONTENT_URI, rename, "raw_contact_id = " + kept + " AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'", null);
        cr.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, removed), null, null);

        Vector<VItem> second = scanContacts();
        Map<Long, ActionType> changes = new HashMap<>();
        for (VItem item : second)
            changes.put(item.getLocalID(), item.getActionType());
        Map<Long, ActionType> expected = new HashMap<>();
        expected.put(added, ActionType.Insert);
        expected.put(kept, ActionType.Update);
        // The three edits since the baseline are expected as one insert, one update and one
        // delete.
        expected.put(removed, ActionType.Delete);
        assertEquals(expected, changes);
        for (VItem item : second)
            monitor.monitorItem(item, BackupActionType.Backup, false);

        // Once every change is recorded, a scan reports nothing. scanContacts turns the resulting
        // null into an empty vector.
        assertEquals(0, scanContacts().size());
    }

    private SyncProfile profile() {
        // Starts from the full profile and deselects every type in ChangeMonitor.fileTypes for
        // backup, so scans here never read files.
        SyncProfile profile = SyncProfile.composeFullProfile();
        for (ContentType type : ChangeMonitor.fileTypes)
            profile.getProfileItem(type, BackupActionType.Backup).setSelected(false);
        return profile;
    }

    private Vector<VItem> scanContacts() {
        monitor.monitor(null, BackupActionType.Backup, profile(), false, false);
        VItemCollection contacts = monitor.getItems(ContentType.Contact, false);
        // getItems returns null when the scan found nothing of the type.
        return contacts == null ? new Vector<VItem>() : contacts;
    }

    /** The scanned items of one type written as item text, as a backup sends them, and parsed back. */
    private VItemCollection parseBack(ContentType type) throws Exception {
        // The scanned items are turned into text with toString, as a backup sends them, and parsed
        // again with the integer field and attribute classes.
        VItemCollection parsed = VItemCollection.parse(IntegerField.class, IntegerAttribute.class, BaseValue.class,
                monitor.getItems(type, false).toString(), 0, null);
        assertEquals(2, parsed.size());
        return parsed;
    }

    /** One item of a restore, as the server sends it. */
    private static VItem restored(String type, ActionType action, long localId, String body) throws Exception {
        // Builds one list: the boundary, the type after "#=", the action's ordinal after "$A=",
        // item id 7, the local id after "UI=", the body lines, and the closing boundary with a
        // trailing "--". For example, Insert with -1 gives "UI=-1".
        String text = "--VItmLst_1\r\n#=" + type + "\r\n$A=" + action.ordinal() + "\r\nID=7\r\nUI=" + localId + "\r\n" + body + "--VItmLst_1--\r\n";
        return VItemCollection.parse(IntegerField.class, IntegerAttribute.class, BaseValue.class, text, 0, null).get(0);
    }

    private static String value(VItem.Contact contact, int field) {
        // Returns the value of the first record whose integer field matches, or null when no
        // record has it.
        for (VRecord record : contact)
            if (((IntegerField) record.getField()).getField() == field)
                return ((BaseValue) record.getValue()).getToken();
        return null;
    }

    private long addContact(String givenName, String phone) {
        // The raw contact comes first, because both data rows below point at its id through
        // RAW_CONTACT_ID.
        long id = insert(ContactsContract.RawContacts.CONTENT_URI);
        insert(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID, id,
                ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, givenName);
        insert(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID, id,
                ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_MOBILE);
        return id;
    }

    private void addEvent(String title, long start, int reminderMinutes) {
        // HAS_ALARM is 1 only when a reminder is wanted. A negative value means no alarm and no
        // reminder row.
        long id = insert(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID, AppSettings.calendarHelper.getCalendarId(),
                CalendarContract.Events.TITLE, title, CalendarContract.Events.DTSTART, start,
                CalendarContract.Events.DTEND, start + 3600 * 1000L, CalendarContract.Events.HAS_ALARM, reminderMinutes < 0 ? 0 : 1);
        if (reminderMinutes >= 0)
            insert(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID, id,
                    CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT, CalendarContract.Reminders.MINUTES, reminderMinutes);
    }

    /**
     * READ is left out, so these messages read back with flags 0.
     */
    private void addSms(String address, String body, int type) {
        insert(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, address, Telephony.Sms.BODY, body,
                Telephony.Sms.TYPE, type, Telephony.Sms.DATE, System.currentTimeMillis());
    }

    private long insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Takes the arguments as column and value pairs and stores every value as its String form;
        // null stays null. An odd count throws on the missing value.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : String.valueOf(columnsAndValues[i + 1]));
        // Returns the id at the end of the inserted row's URI.
        return ContentUris.parseId(cr.insert(uri, values));
    }

    private String column(Uri uri, String column, String selection) {
        // Returns the first row's single column as a string, or null when no row matches. The
        // cursor is closed in finally even if reading fails.
        Cursor c = cr.query(uri, new String[] { column }, selection, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(java.util.Arrays.asList(values));
    }
}
