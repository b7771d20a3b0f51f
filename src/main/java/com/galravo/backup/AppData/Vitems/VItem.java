/*
 * Turns one backup item into text and back: a header holding the content type, action, ids,
 * modified date and a reference-removal flag, followed by a body token (Contact, SMS, File, Task
 * or Meeting) written as CRLF-separated "prefix[:attribute]=value" rows. The static parse walks a
 * string one line at a time through setNextLineIndexing. Header rows go to parseHeader, which also
 * creates the body token from the "#" row, and every later row goes to that token's own parse
 * until a "--VItmLst_" boundary line. Writing runs the other way, through fillHeader and then the
 * token's appendToStringBuilder. Free text passes through encodeValue/decodeValue, and the static
 * date formats and flags (Meeting.correctTimeLimits, Contact.mIsFastBackup) are shared by every
 * instance.
 */
package com.galravo.backup.AppData.Vitems;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.IntegerAttribute;
import com.galravo.backup.AppData.ContactVItemHandler;
import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.DBconstans.MimeType;
import com.galravo.backup.AppData.IntegerField;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.Base64Codec;
import com.galravo.backup.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

public class VItem implements ISizedToken
{

	/**
	 * Written on the "IF" row as its ordinal and read back by indexing values(), so the order of
	 * the constants is part of the stored format: 0 is NDF, 1 is Normal, 2 is only_Reference.
	 */
	public enum ReferenceRemovalFlag
	{
		NDF, Normal, only_Reference
	}

	/**
	 * SMS rows store the constant's name ("FL=Inbox") and read it back with valueOf, so renaming a
	 * constant makes older data unreadable; NDEF marks an unset folder and makes SMS.isValid
	 * false.
	 */
	public enum SmsFolder
	{
		NDEF(0, "content://sms"), Inbox(1, "content://sms/inbox"), SentItems(2, "content://sms/sent"), Drafts(3, "content://sms/draft"), Outbox(4, "content://sms/outbox"), Failed(
				5, "content://sms"), Queued(6, "content://sms");

		public final int telephonyID;

		public final String uri;

		SmsFolder(int id, String uri)
		{
			telephonyID = id;
			this.uri = uri;
		}
	}

	/**
	 * Bit values meant to be OR-ed into the SMS flags int, e.g. Read | NotifyDelivery gives 3.
	 */
	public enum MessageFlag
	{
		None(0), Read(1), NotifyDelivery(2), NotifyRead(4);

		public final int bitWise;

		MessageFlag(int bitWise)
		{
			this.bitWise = bitWise;
		}
	}

	/**
	 * Body token for tasks; isValid always returns false and parse accepts no row, so a VItem
	 * holding a Task passes IsValid only when its action is Delete.
	 */
	public static class Task extends ExtendedToken
	{
		public static final String PREFIX_SUBJECT = "SUB";
		public static final String PREFIX_LOCATION = "LOC";
		public static final String PREFIX_DUE_DATE = "DD";
		public static final String PREFIX_IS_DONE = "IDONE";
		public static final String PREFIX_COMPLETE_DATE = "CD";
		public static final String PREFIX_DESCRIPTION = "DESC";

		private long taskByteCount = 0;

		@Override
		public StringBuilder appendToStringBuilder(StringBuilder builder)
		{
			return null;
		}

		@Override
		public IToken cloneDummy()
		{
			return null;
		}

		@Override
		public long getHash()
		{
			return toString().hashCode();
		}

		@Override
		public Object[] getTokens()
		{
			return new Object[] {};
		}

		@Override
		public boolean isValid()
		{
			return false;
		}

		@Override
		public boolean parse(final String inContent, final int inStartOffset, final int inEndOffset) throws VItemException
		{
			return false;
		}

		@Override
		public boolean setTokens(final Object[] dataObjects)
		{
			countByteSize();
			return false;
		}

	}

	/**
	 * Meeting body: scalar fields are written as "PREFIX:0=value" rows, reminders as a 4x5 matrix
	 * of ints keyed by type and attribute codes, and attendees as ';'-joined name lists under
	 * "ATT:AR" or "ATT:AO".
	 */
	public static class Meeting extends ExtendedToken
	{

		/**
		 * Shared by every Meeting; when true, validateDate snaps the start and end of all-day
		 * events to local day bounds while writing.
		 */
		public static boolean correctTimeLimits;

		// Constants for line prefixes
		public static final String PREFIX_SUBJECT = "SUB";
		public static final String PREFIX_LOCATION = "LOC";
		public static final String PREFIX_DESCRIPTION = "DESC";
		public static final String PREFIX_BODY = "BD";
		public static final String PREFIX_CREATION_DATE = "CDATE";
		public static final String PREFIX_START_DATE = "SDT";
		public static final String PREFIX_END_DATE = "EDT";
		public static final String PREFIX_TIME_ZONE = "TZ";
		public static final String PREFIX_IS_RECURRENT = "IREC";
		public static final String PREFIX_CATEGORIES = "CAT";
		public static final String PREFIX_CLASSIFICATION = "CLAS";
		public static final String PREFIX_PRIORITY = "PR";
		public static final String PREFIX_ALL_DAY_EVENT = "IAD";
		public static final String PREFIX_HAS_ATTENDEE_DATA = "HAD";
		public static final String PREFIX_REMINDER_TYPE_DEFAULT = "RDEF";
		public static final String PREFIX_REMINDER_TYPE_AUDIO = "RAU";
		public static final String PREFIX_REMINDER_TYPE_EMAIL = "REM";
		public static final String PREFIX_REMINDER_TYPE_PROCEDURE = "RPR";
		public static final String PREFIX_ATTENDEES = "ATT";

		// Constants for reminder attributes
		public static final String ATT_REMINDER_RUN_TIME = "RRT";
		public static final String ATT_REMINDER_SNOOZE_TIME = "RST";
		public static final String ATT_REMINDER_REPEAT_COUNT = "RRC";
		public static final String ATT_REMINDER_PARAMS = "RP";
		public static final String ATT_REMINDER_EXTRA_INFO = "REI";

		// Constants for attendee attributes
		public static final String ATT_ATTENDEES_REQUIRED = "AR";
		public static final String ATT_ATTENDEES_OPTIONAL = "AO";

		public static final String ATT_TIME_ZONE_LOCATION = "S";

		/**
		 * Splits a reminder row at ':' or '=', e.g. "RAU:RRT=15" gives ["RAU", "RRT", "15"].
		 */
		private static final String rowRegExSplitter = "(:)|(=)";

		// Attendee types
		public enum AttendeeType
		{
			REQUIRED, OPTIONAL;
		}

		// Numeric constants for optimal reminder times
		public static final int COUNT_REMINDER_TYPES = 4;
		public static final int COUNT_REMINDER_TIMERS = 5;

		public String subject = null;
		public String location = null;
		public String description = null;
		public String body = null;
		public Date startDate = null;
		public Date endDate = null;
		public Date creationDate = null;
		public int timeZone = TimeZone.getDefault().getRawOffset();
		public String timeZoneLocation = null;
		public boolean isRecurrent = false;
		public String categories = null;
		public String classification = null;
		public Priority priority = Priority.MEDIUM;
		public boolean isAllDayEvent = false;
		public boolean hasAttendeeData = false;

		// Optimal reminder time matrix
		private int[][] remainderTimes = new int[COUNT_REMINDER_TYPES][COUNT_REMINDER_TIMERS];

		// Reminders counter
		private int remindersCounter = 0;

		private long meetingByteCount = 0;

		// Attendees map
		private HashMap<String, AttendeeType> attendees = new HashMap<String, Meeting.AttendeeType>();

		/**
		 * Each row handed to parse is also parsed into this record before the prefix dispatch.
		 */
		private VRecord tVRecord = new VRecord();

		public enum Priority
		{
			LOW, MEDIUM, HIGH;
		}

		@Override
		public StringBuilder appendToStringBuilder(final StringBuilder builder)
		{
			// Every scalar row is written even when its field is null, as an empty value; dates
			// use VItemDateFormat in the default zone, e.g. a start of 8 Dec 2010 11:05:08 local
			// gives "SDT:0=20101208110508".
			builder.append(Meeting.PREFIX_START_DATE + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (startDate == null ? "" : VItem.VItemDateFormat.format(validateDate(true))) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_END_DATE + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (endDate == null ? "" : VItem.VItemDateFormat.format(validateDate(false))) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_CREATION_DATE + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (creationDate == null ? "" : VItem.VItemDateFormat.format(creationDate)) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_SUBJECT + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (subject == null ? "" : VItem.encodeValue(subject)) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_LOCATION + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (location == null ? "" : VItem.encodeValue(location)) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_DESCRIPTION + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (description == null ? "" : VItem.encodeValue(description)) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_BODY + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (body == null ? "" : VItem.encodeValue(body)) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_IS_RECURRENT + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (isRecurrent ? "1" : "0") + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_CATEGORIES + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (categories == null ? "" : categories) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_CLASSIFICATION + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (classification == null ? "" : classification) + VItem.RECORD_SEPARATOR);
			// Priority is stored as its ordinal (LOW 0, MEDIUM 1, HIGH 2) and parse indexes
			// values() with it, so the enum order must stay fixed.
			builder.append(Meeting.PREFIX_PRIORITY + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (priority == null ? "" : priority.ordinal()) + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_ALL_DAY_EVENT + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (isAllDayEvent ? "1" : "0") + VItem.RECORD_SEPARATOR);
			builder.append(Meeting.PREFIX_HAS_ATTENDEE_DATA + VItem.FA_DELIMITER + "0" + VItem.ASSIGN_SYMBOL
					+ (hasAttendeeData ? "1" : "0") + VItem.RECORD_SEPARATOR);

			// All 20 reminder cells are written, unset ones with an empty value, in
			// type-then-attribute order, e.g. cell [1][0] becomes "RAU:RRT=" followed by its
			// value.
			for (int i = 0; i < remainderTimes.length; i++)
			{
				for (int j = 0; j < remainderTimes[i].length; j++)
				{
					builder.append(getReminderPrefix(i) + VItem.FA_DELIMITER + getReminderAttStr(j) + VItem.ASSIGN_SYMBOL
							+ (remainderTimes[i][j] == -1 ? "" : remainderTimes[i][j]) + VItem.RECORD_SEPARATOR);
				}
			}

			// The size only sets initial capacity; each name is followed by ';', so two required
			// names give "a;b;".
			StringBuilder reqiredAttendees = new StringBuilder(attendees.size());
			StringBuilder optionalAttendees = new StringBuilder(attendees.size());

			String attendeeName;
			AttendeeType attendeeType;

			// HashMap order is not defined, so attendees can come out in a different order between
			// runs, and that changes getHash, which hashes this text.
			for (Iterator<String> iterator = attendees.keySet().iterator(); iterator.hasNext();)
			{
				attendeeName = iterator.next();
				attendeeType = attendees.get(attendeeName);
				switch (attendeeType)
				{
					case REQUIRED:
						reqiredAttendees.append(attendeeName).append(';');
						break;

					case OPTIONAL:
						optionalAttendees.append(attendeeName).append(';');
						break;

					default:
						break;
				}
			}

			// Attendee rows are written only when at least one name of that type exists, e.g.
			// "ATT:AR=a;b;".
			if (reqiredAttendees.length() > 0)
				builder.append(Meeting.PREFIX_ATTENDEES + VItem.FA_DELIMITER + Meeting.ATT_ATTENDEES_REQUIRED
						+ VItem.ASSIGN_SYMBOL + reqiredAttendees.toString() + VItem.RECORD_SEPARATOR);
			if (optionalAttendees.length() > 0)
				builder.append(Meeting.PREFIX_ATTENDEES + VItem.FA_DELIMITER + Meeting.ATT_ATTENDEES_OPTIONAL
						+ VItem.ASSIGN_SYMBOL + optionalAttendees.toString() + VItem.RECORD_SEPARATOR);

			return builder;
		}

		/**
		 * Goes through setReminderTime so that clearing a set cell also lowers remindersCounter.
		 */
		public void clearReminderTime(final String inPrefix, final String inAttribute)
		{
			setReminderTime(inPrefix, inAttribute, -1);
		}

		/**
		 * Marks every cell unset and zeroes the counter; the private constructor calls it, so each
		 * new Meeting starts with no reminders.
		 */
		public void clearReminderTimes()
		{
			for (int i = 0; i < remainderTimes.length; i++)
			{
				for (int j = 0; j < remainderTimes[i].length; j++)
				{
					remainderTimes[i][j] = -1;
				}
			}
			remindersCounter = 0;
		}

		@Override
		public IToken cloneDummy()
		{
			return new Meeting();
		}

		/**
		 * Used for empty meetings that parse then fills, from parseHeader, setDummyToken and
		 * cloneDummy.
		 */
		private Meeting()
		{
			super();
			clearReminderTimes();
		}

		/**
		 * 86,400,000 ms; ALL_DAY_INTERVAL is 86,399,000 ms, which puts an all-day end at 23:59:59
		 * of its day.
		 */
		public final long DAY_MILLISECONDS = 24 * 3600 * 1000;
		public final long ALL_DAY_INTERVAL = DAY_MILLISECONDS - 1000;

		/**
		 * Returns the raw start or end date unless both correctTimeLimits and isAllDayEvent are
		 * true; only then does it snap to local midnight, and that path reads startDate even when
		 * the end date is requested, so startDate must be non-null.
		 */
		private Date validateDate(final boolean isStartDate)
		{
			Date dateToSet = null;

			if (!correctTimeLimits)
			{
				if (isStartDate)
					dateToSet = startDate;
				else
					dateToSet = endDate;
				return dateToSet;
			}

			if (!isAllDayEvent)
			{
				if (isStartDate)
					dateToSet = startDate;
				else
					dateToSet = endDate;
				return dateToSet;
			}

			long dateMillis = startDate.getTime();
			if (!isStartDate)
				dateMillis = endDate.getTime();

			TimeZone timeZone = TimeZone.getDefault();
			// The time is shifted to local time by the default zone's offset, cut to the start of
			// its day, then shifted back. With UTC+2 and no DST, 100,000,000 becomes 107,200,000,
			// then 86,400,000 and then 79,200,000, i.e. 22:00 UTC, which is local midnight. The
			// end date adds 86,399,000, giving 23:59:59 local.
			dateMillis += timeZone.getOffset(dateMillis);
			dateMillis -= (dateMillis % (DAY_MILLISECONDS));
			dateMillis -= timeZone.getOffset(dateMillis - timeZone.getRawOffset());

			if (isStartDate)
				dateToSet = new Date(dateMillis);
			else
				dateToSet = new Date(dateMillis + ALL_DAY_INTERVAL);

			return dateToSet;
		}

		public Meeting(String subject, Date startDate, Date endDate)
		{
			this(subject, startDate, endDate, false);
		}

		/**
		 * this() runs first so the reminder matrix is cleared before fields are set; countByteSize
		 * then counts the new values.
		 */
		public Meeting(String inSubject, Date inStartDate, Date inEndDate, boolean isAllDayEvent)
		{
			this();
			this.subject = inSubject;
			this.startDate = inStartDate;
			this.endDate = inEndDate;

			this.isAllDayEvent = isAllDayEvent;

			countByteSize();
		}

		@Override
		public long getHash()
		{
			return toString().hashCode();
		}

		/**
		 * Maps an attribute code to its matrix column: RRT 0, RST 1, RRC 2, REI 3, RP 4 (extra
		 * info comes before params); an unknown code gives -1, and getReminderAttStr is the
		 * inverse.
		 */
		public int getReminderAttIndex(final String inAttribute)
		{
			if (inAttribute.equals(ATT_REMINDER_RUN_TIME))
			{
				return 0;
			}
			else if (inAttribute.equals(ATT_REMINDER_SNOOZE_TIME))
			{
				return 1;
			}
			else if (inAttribute.equals(ATT_REMINDER_REPEAT_COUNT))
			{
				return 2;
			}
			else if (inAttribute.equals(ATT_REMINDER_EXTRA_INFO))
			{
				return 3;
			}
			else if (inAttribute.equals(ATT_REMINDER_PARAMS))
			{
				return 4;
			}
			else
			{
				return -1;
			}
		}

		public String getReminderAttStr(final int inIndex)
		{
			if (inIndex == 0)
			{
				return ATT_REMINDER_RUN_TIME;
			}
			else if (inIndex == 1)
			{
				return ATT_REMINDER_SNOOZE_TIME;
			}
			else if (inIndex == 2)
			{
				return ATT_REMINDER_REPEAT_COUNT;
			}
			else if (inIndex == 3)
			{
				return ATT_REMINDER_EXTRA_INFO;
			}
			else if (inIndex == 4)
			{
				return ATT_REMINDER_PARAMS;
			}
			else
			{
				return null;
			}
		}

		/**
		 * Maps a reminder type code to its matrix row: RDEF 0, RAU 1, REM 2, RPR 3; an unknown
		 * code gives -1, and getReminderPrefix is the inverse.
		 */
		public int getReminderPrefixIndex(final String inPrefix)
		{
			if (inPrefix.equals(PREFIX_REMINDER_TYPE_DEFAULT))
			{
				return 0;
			}
			else if (inPrefix.equals(PREFIX_REMINDER_TYPE_AUDIO))
			{
				return 1;
			}
			else if (inPrefix.equals(PREFIX_REMINDER_TYPE_EMAIL))
			{
				return 2;
			}
			else if (inPrefix.equals(PREFIX_REMINDER_TYPE_PROCEDURE))
			{
				return 3;
			}
			else
			{
				return -1;
			}
		}

		public String getReminderPrefix(final int inIndex)
		{
			if (inIndex == 0)
			{
				return PREFIX_REMINDER_TYPE_DEFAULT;
			}
			else if (inIndex == 1)
			{
				return PREFIX_REMINDER_TYPE_AUDIO;
			}
			else if (inIndex == 2)
			{
				return PREFIX_REMINDER_TYPE_EMAIL;
			}
			else if (inIndex == 3)
			{
				return PREFIX_REMINDER_TYPE_PROCEDURE;
			}
			else
			{
				return null;
			}
		}

		/**
		 * Indexes the matrix directly, so a type outside 0..3 or an attribute outside 0..4 throws
		 * ArrayIndexOutOfBoundsException; the String overload throws the same way for an unknown
		 * code, since it maps to -1.
		 */
		public int getReminderTime(final int inPrefix, final int inAttribute)
		{
			return remainderTimes[inPrefix][inAttribute];
		}

		public int getReminderTime(final String inPrefix, final String inAttribute)
		{
			return remainderTimes[getReminderPrefixIndex(inPrefix)][getReminderAttIndex(inAttribute)];
		}

		/**
		 * The array order here must match the indices setTokens reads, 0 to 14; timeZone is boxed
		 * as an Integer.
		 */
		@Override
		public Object[] getTokens()
		{
			return new Object[] { subject, location, description, body, startDate, endDate, creationDate, timeZone, isRecurrent,
					categories, classification, priority, isAllDayEvent, remainderTimes, attendees };
		}

		/**
		 * Also true when a "HAD" row said attendee data exists, even if no names were read.
		 */
		public boolean hasAttendees()
		{
			return attendees.size() > 0 || hasAttendeeData;
		}

		public boolean hasReminders()
		{
			return remindersCounter > 0;
		}

		public boolean isInInterval(final Date inIntervalStart, final Date inIntervalEnd)
		{
			return isInInterval(inIntervalStart.getTime(), inIntervalEnd.getTime());
		}

		/**
		 * Containment with inclusive ends: a meeting from 10:00 to 11:00 is inside 09:00 to 11:00,
		 * but one from 08:00 to 10:00 is not; both dates must be non-null.
		 */
		public boolean isInInterval(final long inIntervalStart, final long inIntervalEnd)
		{
			return startDate.getTime() >= inIntervalStart && endDate.getTime() <= inIntervalEnd;
		}

		@Override
		public boolean isValid()
		{
			return true;
		}

		/**
		 * Handles one row between the offsets; the value is whatever follows the first '=' in the
		 * row, e.g. "SUB:0=Lunch%0Aroom" sets subject to "Lunch", a line break, "room". Returning
		 * false for an unknown prefix lets VItem.parse retry the next row as a header.
		 */
		@Override
		public boolean parse(final String inContent, final int inStartOffset, final int inEndOffset) throws VItemException
		{
			tVRecord.parse(inContent, inStartOffset, inEndOffset);
			boolean isParsed = true;

			try
			{
				if (inContent.startsWith(PREFIX_SUBJECT, inStartOffset))
				{
					subject = VItem.decodeValue(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_LOCATION, inStartOffset))
				{
					location = VItem.decodeValue(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_DESCRIPTION, inStartOffset))
				{
					description = VItem.decodeValue(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_BODY, inStartOffset))
				{
					body = VItem.decodeValue(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_START_DATE, inStartOffset))
				{
					startDate = VItem.VItemDateFormat.parse(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset,
							inEndOffset) + 1, inEndOffset));

				}
				else if (inContent.startsWith(PREFIX_END_DATE, inStartOffset))
				{
					endDate = VItem.VItemDateFormat.parse(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset,
							inEndOffset) + 1, inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_TIME_ZONE, inStartOffset))
				{
					parseTimeZone(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_IS_RECURRENT, inStartOffset))
				{
					isRecurrent = !inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset)
							.equals("0");
				}
				else if (inContent.startsWith(PREFIX_CATEGORIES, inStartOffset))
				{
					categories = inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset);
				}
				else if (inContent.startsWith(PREFIX_CLASSIFICATION, inStartOffset))
				{
					classification = inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset);
				}
				else if (inContent.startsWith(PREFIX_PRIORITY, inStartOffset))
				{
					priority = Priority.values()[Integer.parseInt(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset,
							inEndOffset) + 1, inEndOffset))];
				}
				else if (inContent.startsWith(PREFIX_ALL_DAY_EVENT, inStartOffset))
				{
					isAllDayEvent = !inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset)
							.equals("0");
				}
				else if (inContent.startsWith(PREFIX_CREATION_DATE, inStartOffset))
				{
					creationDate = VItem.VItemDateFormat.parse(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset,
							inEndOffset) + 1, inEndOffset));
				}
				else if (inContent.startsWith(PREFIX_REMINDER_TYPE_DEFAULT, inStartOffset)
						|| inContent.startsWith(PREFIX_REMINDER_TYPE_AUDIO, inStartOffset)
						|| inContent.startsWith(PREFIX_REMINDER_TYPE_EMAIL, inStartOffset)
						|| inContent.startsWith(PREFIX_REMINDER_TYPE_PROCEDURE, inStartOffset))
				{
					// Takes the whole row, since the type and attribute codes come before the
					// value; for an empty value such as "RAU:RRT=", split drops the trailing empty
					// string, sp[2] throws, the catch below handles it, and the cell stays
					// unchanged.
					String[] sp = inContent.substring(inStartOffset, inEndOffset).split(rowRegExSplitter);
					setReminderTime(sp[0], sp[1], Integer.parseInt(sp[2]));
				}
				else if (inContent.startsWith(PREFIX_ATTENDEES, inStartOffset))
				{
					// Finds the ':' after "ATT"; the code between it and '=' decides the type,
					// "AR" giving REQUIRED and anything else OPTIONAL.
					int next = VItem.indexOf(inContent, VItem.FA_DELIMITER, inStartOffset, inEndOffset);
					AttendeeType attType = AttendeeType.OPTIONAL;
					if (inContent.substring(next + 1, VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, next + 1, inEndOffset)).equals(
							Meeting.ATT_ATTENDEES_REQUIRED))
						attType = AttendeeType.REQUIRED;
					// Names follow the '=' and are separated by ';'
					next = VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, next + 1, inEndOffset);
					String currentAtt = null;
					int prev = next;
					// Scans for ';' but only within this row; for "a;b;" it adds a and b, and prev
					// then stands on the last ';', so the tail check below adds nothing.
					while ((next = inContent.indexOf(';', prev + 1)) != -1 && next < inEndOffset)
					{
						currentAtt = inContent.substring(prev + 1, next);
						attendees.put(currentAtt, attType);
						prev = next;
					}
					// Adds a last name that has no trailing ';', e.g. "b" in "a;b"; an empty name
					// between two ';' is stored as an empty key.
					if (prev + 1 < inEndOffset)
						attendees.put(inContent.substring(prev + 1, inEndOffset), attType);
				}
				else if (inContent.startsWith(PREFIX_HAS_ATTENDEE_DATA, inStartOffset))
				{
					hasAttendeeData = !inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset)
							.equals("0");
				}
				else
				{
					isParsed = false;
				}

			}
			catch (Throwable t)
			{
				// A recognized row whose value cannot be read still counts as parsed
				isParsed = inContent != null;
			}
			finally
			{
				// Runs even when the row failed, so the byte size always reflects the current
				// fields.
				countByteSize();
			}

			return isParsed;
		}

		/**
		 * With the "Z" pattern only the offset is read, and the remaining date fields default to
		 * midnight, 1 Jan 1970, in that offset: "+0200" parses to -7,200,000 ms, which is negated
		 * to +7,200,000. Text that cannot be parsed falls back to the device's raw offset.
		 */
		public void parseTimeZone(final String content)
		{
			try
			{
				timeZone = -(int) VItem.VItemTimeZoneFormat.parse(content).getTime();
			}
			catch (ParseException e)// time zone is expected in the Z format, e.g. +0200
			{
				timeZone = TimeZone.getDefault().getRawOffset();
			}
		}

		public void addAttendee(final String inAttendee, final AttendeeType inAttendeeType)
		{
			attendees.put(inAttendee, inAttendeeType);
		}

		public boolean removeAttendee(final String inAttendee)
		{
			return attendees.remove(inAttendee) != null;
		}

		public Set<Map.Entry<String, AttendeeType>> getAttendees()
		{
			return attendees.entrySet();
		}

		/**
		 * Null codes are logged and ignored; any negative time is stored as -1 (unset). The
		 * counter goes up only when an unset cell becomes set and down only when a set cell
		 * becomes unset, so setting 10 and then 20 on one cell counts once.
		 */
		public void setReminderTime(final String inPrefix, final String inAttribute, int inTime)
		{

			if (inPrefix == null || inAttribute == null)
			{
				AppLog.logMessage(Level.WARNING, "Won't set Reminder time because prefix: " + inPrefix + "or  attribute: " + inAttribute + " is NULL");
				return;
			}

			if (inTime < 0)
				inTime = -1;

			int prefixIndex = getReminderPrefixIndex(inPrefix);
			int attributeIndex = getReminderAttIndex(inAttribute);

			if (remainderTimes[prefixIndex][attributeIndex] == -1)
			{
				if (inTime != -1)
					remindersCounter++;
			}
			else
			{
				if (inTime == -1)
					remindersCounter--;
			}
			remainderTimes[prefixIndex][attributeIndex] = inTime;
		}

		public String serializeTimeZone()
		{
			return VItem.VItemTimeZoneFormat.format(timeZone);
		}

		/**
		 * Reads the indices getTokens produces; a wrong type throws ClassCastException and a null
		 * Boolean throws on unboxing, neither caught here, and the matrix and map are taken by
		 * reference from the caller's array.
		 */
		@Override
		public boolean setTokens(final Object[] dataObjects)
		{
			subject = (String) dataObjects[0];
			location = (String) dataObjects[1];
			description = (String) dataObjects[2];
			body = (String) dataObjects[3];
			startDate = (Date) dataObjects[4];
			endDate = (Date) dataObjects[5];
			creationDate = (Date) dataObjects[6];
			timeZone = (Integer) dataObjects[7];
			isRecurrent = (Boolean) dataObjects[8];
			categories = (String) dataObjects[9];
			classification = (String) dataObjects[10];
			priority = (Priority) dataObjects[11];
			isAllDayEvent = (Boolean) dataObjects[12];
			remainderTimes = (int[][]) dataObjects[13];
			attendees = (HashMap<String, AttendeeType>) dataObjects[14];

			countByteSize();
			return true;
		}

		@Override
		public String toString()
		{
			StringBuilder strBuilder = new StringBuilder();
			appendToStringBuilder(strBuilder);
			return strBuilder.toString();
		}
	}

	/**
	 * List of VRecords for one contact; records with integer field 99 carry the thumbnail, which
	 * is kept out of the list when it arrives as a "_HASH_" placeholder and is read from the
	 * contacts provider again when the contact is written.
	 */
	public static class Contact extends BaseVRecordContainer
	{
		/**
		 * Folder under the app's files dir that holds one "<id>.thmb" file per contact.
		 */
		private static final String thumbnailDir = "contactsThumbs";

		/**
		 * getHash adds this in, because BaseVRecordContainer.getHash skips field 99 records.
		 */
		private int mThumbnailHash = 0;

		/**
		 * Set when a placeholder arrives or cacheThumbNail writes a file; loadThumbNail queries
		 * the provider only while it is set and clears it afterwards.
		 */
		private boolean isThumbnailCached = false;

		private boolean cacheThumb = true;

		/**
		 * Used as the raw contact _ID in the photo query and in thumbnail file names.
		 */
		private final long id;

		// When set, the contact thumbnail is not loaded while serializing
		public static boolean mIsFastBackup = false;

		/**
		 * Deletes every file in the thumbnail folder and returns how many went; any exception,
		 * including a null listing, is logged and yields 0 even if some files were already
		 * deleted.
		 */
		public static int clearThumbnailCache()
		{
			int deleteCount = 0;
			try
			{
				java.io.File contactThumbnailsDir = new java.io.File(AppSettings.appContext.getFilesDir(), thumbnailDir);
				if (contactThumbnailsDir.exists())
				{

					java.io.File tempFiles[] = contactThumbnailsDir.listFiles();
					for (java.io.File file : tempFiles)
					{
						if (file.delete())
							deleteCount++;
					}
				}

				AppLog.logMessage(Level.INFO, "Cleared " + deleteCount + " contact cached thumbnails");
			}
			catch (Exception e)
			{
				AppLog.logWithThrowable(Level.WARNING, "Unable to clear thumbnail cache", e);
				deleteCount = 0;
			}
			return deleteCount;
		}

		public Contact(long inID, Class<? extends IField> c1, Class<? extends IAttribute> c2, Class<? extends IValue> c3)
		{
			super(c1, c2, c3);
			id = inID;
		}

		public Contact(long inID)
		{
			super();
			id = inID;
		}

		@Override
		public long getHash()
		{
			return super.getHash() + getThumbNailHash();
		}

		/**
		 * Besides a non-empty container, one record must carry an integer field other than 201 or
		 * 202: a contact holding only those two fields is invalid, and null records are skipped.
		 */
		@Override
		public boolean isValid()
		{
			boolean isContainerValid = super.isValid();
			int tEffectiveSize = size();

			if (isContainerValid && tEffectiveSize > 0)
			{
				// Valid only when some record holds a field other than 201 and 202
				try
				{
					// A record whose field is not a IntegerField throws, and validity then falls back
					// to the container's.
					VRecord tVRecord;
					for (int j = 0; j < tEffectiveSize; j++)
					{
						tVRecord = elementAt(j);
						if (tVRecord != null)
							if (((IntegerField) tVRecord.getField()).getField() != 202 && ((IntegerField) tVRecord.getField()).getField() != 201)
							{
								return true;
							}
					}
				}
				catch (Exception ex)
				{
					return isContainerValid;
				}
				return false;
			}

			return isContainerValid;
		}

		/**
		 * Linear scan that stops at the first record whose integer field equals inField.
		 */
		public boolean hasField(final int inField)
		{
			int tEffectiveSize = size();
			boolean fieldMatched = false;
			VRecord tVRecord;

			try
			{
				// A record whose field is not a IntegerField ends the scan with false.
				for (Iterator<VRecord> iterator = iterator(); iterator.hasNext();)
				{
					tVRecord = iterator.next();
					if (((IntegerField) tVRecord.getField()).getField() == inField)
					{
						fieldMatched = true;
						break;
					}
				}
			}
			catch (Exception ex)
			{
				// Do nothing
			}
			return fieldMatched;
		}

		/**
		 * The thumbnail record is added only for this write and removed in finally, so the list
		 * and its byte count are the same afterwards even if writing throws; loadThumbNail returns
		 * the index it appended at, or -1 when nothing was added.
		 */
		@Override
		public StringBuilder appendToStringBuilder(StringBuilder builder)
		{
			int thumbnailToDelete = -1;
			try
			{
				if (!mIsFastBackup)
					thumbnailToDelete = loadThumbNail();
				super.appendToStringBuilder(builder);
			}
			finally
			{
				if (thumbnailToDelete != -1)
					super.remove(thumbnailToDelete);
			}

			return builder;
		}

		public int getThumbNailHash()
		{
			return mThumbnailHash;
		}

		public void setThumbnailHash(int mThumbnailHash)
		{
			this.mThumbnailHash = mThumbnailHash;
		}

		/**
		 * Overwrites the contact's thumb file with the given text and sets the cached flag only
		 * after the write succeeds; errors are logged and the writer is always closed.
		 */
		private void cacheThumbNail(final String inThumbnailData)
		{
			FileWriter outThumbWriter = null;
			try
			{
				outThumbWriter = new FileWriter(getThumbFile(), false);
				outThumbWriter.write(inThumbnailData);
				isThumbnailCached = true;
			}
			catch (Exception ex)
			{
				AppLog.logWithThrowable(Level.SEVERE, "Thumb output writing problem ", ex);
			}
			finally
			{
				if (outThumbWriter != null)
				{
					try
					{
						outThumbWriter.close();
					}
					catch (IOException e)
					{
						AppLog.logWithThrowable(Level.SEVERE, "Unable to close Thumb output stream ", e);
					}
				}
			}
		}

		/**
		 * Creates the folder when it is missing and, if that fails, logs and still returns the
		 * path, e.g. id 42 gives "contactsThumbs/42.thmb".
		 */
		private java.io.File getThumbFile()
		{
			java.io.File contactThumbnailsDir = new java.io.File(AppSettings.appContext.getFilesDir(), thumbnailDir);
			if (!contactThumbnailsDir.exists())
			{
				if (!FileUtils.ensureDirectory(contactThumbnailsDir))
					AppLog.logMessage(Level.SEVERE, "Unable to create directory " + contactThumbnailsDir.getAbsolutePath());
			}
			return new java.io.File(contactThumbnailsDir, Long.toString(id) + ".thmb");
		}

		/**
		 * A field 99 record always returns true: its hash is kept through unfoldHash, a "_HASH_"
		 * value only marks the thumbnail as cached and is not stored, and any other value is
		 * stored. E.g. "_HASH_12345" sets the hash to 12345 and adds nothing.
		 */
		@Override
		public boolean add(VRecord record)
		{
			if (record.getField() instanceof IntegerField && ((IntegerField) record.getField()).getField() == 99)// Its THE Thumbnail content
			{
				String thumbnailData = record.getValue().toString();
				setThumbnailHash(VItem.unfoldHash(thumbnailData));
				if (thumbnailData.startsWith(THUMB_VALUE_HASH_PREFIX))
					isThumbnailCached = true;
				else
					super.add(record);
				return true;
			}
			else
				return super.add(record);
		}

		/**
		 * Same thumbnail handling as add, for callers that use the Vector addElement form.
		 */
		@Override
		public void addElement(VRecord record)
		{
			if (record.getField() instanceof IntegerField && ((IntegerField) record.getField()).getField() == 99)// Its THE Thumbnail content
			{
				String thumbnailData = record.getValue().toString();
				mThumbnailHash = VItem.unfoldHash(thumbnailData);
				setThumbnailHash(mThumbnailHash);

				if (thumbnailData.startsWith(THUMB_VALUE_HASH_PREFIX))
					isThumbnailCached = true;
				else
					super.addElement(record);
			}
			else
				super.addElement(record);

		}

		/**
		 * Base64-decodes the first non-empty field 99 value and writes it as "c_<id>_<millis>.jpg"
		 * in the log folder; any failure, such as a value that is not a BaseValue, is logged and
		 * the stream is closed.
		 */
		private void storeContactImage()
		{
			FileOutputStream out = null;
			try
			{
				IField contactPhotoField = new IntegerField(99);
				for (VRecord record : this)
				{
					if (contactPhotoField.equals(record.getField()))
					{
						String imageData = ((BaseValue) record.getValue()).getToken();
						if (!TextUtils.isEmpty(imageData))
						{
							out = new FileOutputStream(AppLog.logDirPath + "/c_" + id + "_" + System.currentTimeMillis() + ".jpg");
							out.write(Base64Codec.decode(imageData.toCharArray()));
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				AppLog.logMessage(Level.SEVERE, "Unable to store image of contact id: " + id);
			}
			finally
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (Exception e1)
					{
						//Do not care
					}
				}
			}
		}

		private int loadThumbNail()
		{
			int thumbnailToDelete = -1;

			if (isThumbNailCached())
			{
				Cursor contactPicCursor = null;
				try
				{
					// Selects photo rows of this raw contact, with super-primary rows first; only
					// the first row is used.
					contactPicCursor = AppSettings.appContext.getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, ContactsContract.RawContactsEntity._ID + "=? AND "
									+ ContactsContract.Data.MIMETYPE + " =?",
							new String[] { Long.toString(id), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE },
							ContactsContract.RawContactsEntity._ID + " ASC, " + ContactsContract.Data.IS_SUPER_PRIMARY + " DESC");

					if (contactPicCursor.moveToFirst())
					{
						String imageData64 = ContactVItemHandler.composeThumbnail(contactPicCursor);
						if (imageData64 == null)
							throw new Exception("can't read thumb.");
						// The index equals the size before the add, so it points at the appended
						// record that appendToStringBuilder removes later.
						thumbnailToDelete = size();
						super.add(new VRecord(new IntegerField(99), new IntegerAttribute(0), new BaseValue(imageData64)));

					}
				}
				catch (Exception e)
				{
					AppLog.logWithThrowable(Level.SEVERE, "Thumb db reading problem ", e);
				}
				finally
				{
					if (contactPicCursor != null)
					{
						try
						{
							contactPicCursor.close();
						}
						catch (Exception e)
						{
							AppLog.logWithThrowable(Level.SEVERE, "Unable to close Thumb cursor", e);
						}
					}
					// Cleared even after a failed read, so later writes skip the query until the
					// flag is set again.
					isThumbnailCached = false;
				}
			}
			return thumbnailToDelete;
		}

		public boolean isThumbNailCached()
		{
			return isThumbnailCached;
		}

		/**
		 * Moves the first record whose integer field and attribute match (a null attribute counts
		 * as 0) to the end and returns true. super.add is used so Contact.add's thumbnail handling
		 * does not run again; the remove and add cancel out in the byte count. Returns false when
		 * nothing matches or a cast fails.
		 */
		public boolean moveToLast(final int fieldID, final int attributeID)
		{
			IField field;
			try
			{
				field = new IntegerField(fieldID);

				VRecord childRecord = null;
				int currentAttributeID;
				int index = 0;
				while (index < this.size())
				{
					childRecord = this.get(index);
					currentAttributeID = childRecord.getAttribute() == null ? 0 : ((IntegerAttribute) childRecord.getAttribute()).getAttribute();

					if (field.equals(childRecord.getField()) && attributeID == currentAttributeID)
					{
						childRecord = super.remove(index);
						if (childRecord != null)
							super.add(childRecord);
						return true;
					}
					index++;
				}
			}
			catch (Exception ex)
			{
				// DO Nothing
			}

			return false;
		}

		/**
		 * Sets cacheThumb to false for the duration of the container parse and restores it
		 * afterwards.
		 */
		public boolean parse(String inContent, final int inStartOffset, final int inEndOffset) throws VItemException
		{
			cacheThumb = false;
			boolean isParsed = super.parse(inContent, inStartOffset, inEndOffset);
			cacheThumb = true;
			return isParsed;
		}

	}// End of class Contact

	/**
	 * Vector of VRecords whose overridden mutators keep vcByteCount equal to the sum of record
	 * byte counts plus one CRLF each, e.g. records of 10 and 20 bytes give 34.
	 */
	private static class BaseVRecordContainer extends Vector<VRecord> implements IToken
	{
		private long vcByteCount = 0;

		@Override
		public long getVItemByteCount()
		{
			return vcByteCount;
		}

		/**
		 * parse instantiates these reflectively for each row, so each class needs an accessible
		 * no-argument constructor.
		 */
		Class<? extends IField> Field;
		Class<? extends IAttribute> Attribute;
		Class<? extends IValue> Value;

		public BaseVRecordContainer(Class<? extends IField> c1, Class<? extends IAttribute> c2, Class<? extends IValue> c3)
		{
			super(1);
			Field = c1;
			Attribute = c2;
			Value = c3;
		}

		public BaseVRecordContainer()
		{
			this(BaseField.class, BaseAttribute.class, BaseValue.class);
		}

		/**
		 * Removes the first record that equals child; it calls Vector's removeElementAt, not the
		 * override below, so the count is lowered only once.
		 */
		public boolean remove(final VRecord child)
		{
			int index = indexOf(child);
			boolean isDeleted = index >= 0;
			if (isDeleted)
			{
				super.removeElementAt(index);
				vcByteCount -= child.getVItemByteCount() + RECORD_SEPARATOR.length();
			}
			return isDeleted;
		}

		@Override
		public void removeElementAt(final int index)
		{
			// get throws for a bad index before the count is touched.
			VRecord removedRecord = get(index);
			if (removedRecord != null)
			{
				vcByteCount -= removedRecord.getVItemByteCount() + RECORD_SEPARATOR.length();
			}
			super.removeElementAt(index);
		}

		@Override
		public VRecord remove(final int index)
		{
			VRecord removedRecord = super.remove(index);
			if (removedRecord != null)
				vcByteCount -= removedRecord.getVItemByteCount() + RECORD_SEPARATOR.length();
			return removedRecord;
		}

		public boolean removeElement(VRecord obj)
		{
			int index = indexOf(obj);
			boolean isDeleted = index >= 0;
			if (isDeleted)
			{
				super.removeElementAt(index);
				vcByteCount -= obj.getVItemByteCount() + RECORD_SEPARATOR.length();
			}
			return isDeleted;
		}

		public boolean add(VRecord record)
		{
			vcByteCount += record.getVItemByteCount() + RECORD_SEPARATOR.length();
			return super.add(record);
		}

		public void addElement(VRecord inVRecord)
		{
			super.addElement(inVRecord);
			vcByteCount += inVRecord.getVItemByteCount() + RECORD_SEPARATOR.length();
		}

		/**
		 * Sums record hashes but skips field 99, so thumbnail data does not affect it; the sum
		 * does not depend on order, so moveToLast leaves the hash the same.
		 */
		@Override
		public long getHash()
		{
			long hash = 0;

			VRecord record;
			IntegerField fld = new IntegerField(99);// photo

			for (Iterator<VRecord> iterator = iterator(); iterator.hasNext();)
			{
				record = iterator.next();
				if (!record.compareField(fld))
				{
					hash += record.getHash();
				}
			}

			return hash;
		}

		@Override
		public Object[] getTokens()
		{
			return this.toArray();
		}

		@Override
		public boolean isValid()
		{
			return !isEmpty();
		}

		/**
		 * One new record per row; a row the record rejects returns false, and VItem.parse then
		 * tries the next row as a header again.
		 */
		@Override
		public boolean parse(final String inContent, final int inStartOffset, final int inEndOffset) throws VItemException
		{
			try
			{
				// Reflection failures are wrapped in VItemException, so they reach the caller
				// rather than being counted as unparsed rows.
				VRecord tVRecord = new VRecord(Field.newInstance(), Attribute.newInstance(), Value.newInstance());
				if (tVRecord.parse(inContent, inStartOffset, inEndOffset))
				{
					this.add(tVRecord);
				}
				else
				{
					return false;
				}
			}
			catch (InstantiationException e)
			{
				throw new VItemException("Class probably lacks of default constructor", e);

			}
			catch (IllegalAccessException e)
			{
				throw new VItemException(e);
			}
			return true;
		}

		/**
		 * Elements that are not VRecords are skipped and make the result false, but the remaining
		 * records are still added.
		 */
		@Override
		public boolean setTokens(final Object[] elements)
		{
			boolean isSuccess = true;
			for (Object subElement : elements)
			{
				try
				{
					add((VRecord) subElement);
				}
				catch (ClassCastException e)
				{
					isSuccess = false;
				}
			}
			return isSuccess;
		}

		@Override
		public IToken cloneDummy()
		{
			return new Contact(-1);
		}

		/**
		 * Each record is followed by CRLF, which matches the separator length counted in
		 * vcByteCount.
		 */
		@Override
		public StringBuilder appendToStringBuilder(StringBuilder builder)
		{
			for (VRecord record : this)
			{
				record.appendToStringBuilder(builder);
				builder.append(VItem.RECORD_SEPARATOR);
			}
			return builder;
		}

		@Override
		public String toString()
		{
			return appendToStringBuilder(new StringBuilder()).toString();
		}

	}// End of class BaseVRecordContainer

	/**
	 * SMS body: rows are "PREFIX=value" with no attribute part; only non-empty or set fields are
	 * written, but the flags row always is.
	 */
	public static class SMS extends ExtendedToken
	{

		public static final String FLAGS_PREFIX = "FLG";
		public static final String SUBTITLE_PREFIX = "SB";
		public static final String ADDRESS_TO_PREFIX = "AT";
		public static final String ADDRESS_FROM_PREFIX = "AF";
		public static final String FOLDER_PREFIX = "FL";
		public static final String BODY_PREFIX = "BD";
		public static final String MESSAGE_DATE_PREFIX = "MD";
		public static final String THREAD_PREFIX = "TH";

		private String addressFrom = null;
		private String addressTo = null;
		private String subtitle = null;
		private String bodyText = null;
		private SmsFolder conFolder = SmsFolder.NDEF;
		private long date = -1;
		private long threadID = -1;
		private int flags = 0;
		private long smsByteLength = 0;

		public long getDate()
		{
			return date;
		}

		public long getThreadID()
		{
			return threadID;
		}

		public SmsFolder getConFolder()
		{
			return conFolder;
		}

		public String getBodyText()
		{
			return bodyText;
		}

		public String getAddressTo()
		{
			return addressTo;
		}

		public String getSubtitle()
		{
			return subtitle;
		}

		/**
		 * Prefers the sender and falls back to the recipient.
		 */
		public String getAddress()
		{
			return addressFrom != null ? addressFrom : addressTo;
		}

		public int getMessageFlags()
		{
			return flags;
		}

		public SMS()
		{
			super();
		}

		public SMS(final String inAddressFrom, final String inAddressTo, final String inSubtitle, final String inBodyText, SmsFolder inConFolder,
				final long inDate, final int inMessageFlags, final long inThreadID)
		{
			super();
			addressFrom = inAddressFrom;
			addressTo = inAddressTo;
			subtitle = inSubtitle;
			bodyText = inBodyText;
			conFolder = inConFolder;
			date = inDate;
			threadID = inThreadID;
			flags = inMessageFlags;

			countByteSize();
		}

		@Override
		public StringBuilder appendToStringBuilder(StringBuilder builder)
		{
			if (!TextUtils.isEmpty(addressFrom))
				builder.append(ADDRESS_FROM_PREFIX + VItem.ASSIGN_SYMBOL + addressFrom + VItem.RECORD_SEPARATOR);
			if (!TextUtils.isEmpty(addressTo))
				builder.append(ADDRESS_TO_PREFIX + VItem.ASSIGN_SYMBOL + addressTo + VItem.RECORD_SEPARATOR);
			if (!TextUtils.isEmpty(subtitle))
				builder.append(SUBTITLE_PREFIX + VItem.ASSIGN_SYMBOL + VItem.encodeValue(subtitle) + VItem.RECORD_SEPARATOR);
			// Dates of 0 or below are left out, so a message with the default -1 has no "MD" row.
			if (date > 0)
				builder.append(MESSAGE_DATE_PREFIX + VItem.ASSIGN_SYMBOL + VItem.VItemDateFormat.format(new Date(date)) + VItem.RECORD_SEPARATOR);
			if (!TextUtils.isEmpty(bodyText))
				builder.append(BODY_PREFIX + VItem.ASSIGN_SYMBOL + VItem.encodeValue(bodyText) + VItem.RECORD_SEPARATOR);
			// The folder is written by constant name, e.g. "FL=Inbox", and read back with valueOf.
			if (conFolder != SmsFolder.NDEF)
				builder.append(FOLDER_PREFIX + VItem.ASSIGN_SYMBOL + conFolder + VItem.RECORD_SEPARATOR);
			// Any threadID from 0 up is written; -1 means none.
			if (threadID > -1)
				builder.append(THREAD_PREFIX + VItem.ASSIGN_SYMBOL + threadID + VItem.RECORD_SEPARATOR);
			builder.append(FLAGS_PREFIX + VItem.ASSIGN_SYMBOL + flags + VItem.RECORD_SEPARATOR);

			return builder;
		}

		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			appendToStringBuilder(builder);
			return builder.toString();
		}

		/**
		 * Handles one row, e.g. "TH=57" sets threadID to 57; a recognized row that fails to read
		 * still counts as parsed.
		 */
		@Override
		public boolean parse(final String inContent, final int inStartOffset, final int inEndOffset) throws IndexOutOfBoundsException,
				NumberFormatException, VItemException
		{
			boolean isParsed = true;
			try
			{
				if (inContent.startsWith(ADDRESS_TO_PREFIX, inStartOffset))
				{
					addressTo = inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset);
				}
				else if (inContent.startsWith(ADDRESS_FROM_PREFIX, inStartOffset))
				{
					addressFrom = inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset);
				}
				else if (inContent.startsWith(SUBTITLE_PREFIX, inStartOffset))
				{
					subtitle = VItem.decodeValue(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(BODY_PREFIX, inStartOffset))
				{
					bodyText = VItem.decodeValue(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(FLAGS_PREFIX, inStartOffset))
				{
					flags = Integer.parseInt(inContent.substring(
							VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset));
				}
				else if (inContent.startsWith(FOLDER_PREFIX, inStartOffset))
				{
					conFolder = SmsFolder.valueOf(inContent.substring(
							VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset));
				}
				else if (inContent.startsWith(MESSAGE_DATE_PREFIX, inStartOffset))
				{
					date = VItem.VItemDateFormat.parse(
							inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset))
							.getTime();
				}
				else if (inContent.startsWith(THREAD_PREFIX, inStartOffset))
				{
					threadID = Long.parseLong(inContent.substring(
							VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset));
				}
				else
				{
					isParsed = false;
				}
			}
			catch (Throwable t)
			{
				// A recognized row whose value cannot be read still counts as parsed
				isParsed = inContent != null;
			}
			finally
			{
				countByteSize();
			}
			return isParsed;
		}

		/**
		 * Reads indices 0 to 6 as getTokens writes them, and flags are not among them. Fields
		 * assigned before a failing cast keep their new values, the method returns false, and the
		 * size is recounted either way.
		 */
		@SuppressWarnings({ "EmptyCatchBlock", "finally" })
		@Override
		public boolean setTokens(final Object[] elements)
		{
			try
			{
				addressFrom = (String) elements[0];
				addressTo = (String) elements[1];
				subtitle = (String) elements[2];
				bodyText = (String) elements[3];
				conFolder = (SmsFolder) elements[4];
				date = (Long) elements[5];
				threadID = (Long) elements[6];
			}
			catch (Exception ex)
			{
				return false;
			}
			finally
			{
				countByteSize();
			}
			return true;
		}

		@Override
		public Object[] getTokens()
		{
			return new Object[] { addressFrom, addressTo, subtitle, bodyText, conFolder, date, threadID };
		}

		@Override
		public long getHash()
		{
			return toString().hashCode();
		}

		@Override
		public boolean isValid()
		{
			// Only a message with a known folder is valid.
			return conFolder != SmsFolder.NDEF;
		}

		@Override
		public IToken cloneDummy()
		{
			return new SMS();
		}
	}

	/**
	 * File body: name, directory path, modified date, MIME type, size and CRC as "PREFIX=value"
	 * rows.
	 */
	public static class File extends ExtendedToken
	{

		/**
		 * Values stored in lastUploadStatus; it starts at -1, UPLOAD_STATUS_NONE.
		 */
		public static final int UPLOAD_STATUS_NONE = -1;
		public static final int UPLOAD_STATUS_COMPLETE = 0;
		public static final int UPLOAD_STATUS_FAILURE = 1;
		public static final int UPLOAD_STATUS_FAILURE_LIMIT_EXCEED = 2;

		private static final String FILE_NAME = "FN";
		private static final String FILE_PATH = "FP";
		private static final String FILE_DATE = "FD";
		private static final String FILE_MIME_TYPE = "MT";
		private static final String FILE_SIZE = "FS";
		private static final String FILE_CRC = "CRC";

		private String name = null;
		private String path = null;
		private String thumbnailPath = null;
		private long modifiedDate = -1;
		private long size = 0;
		private MimeType mimeType = null;
		private int fileCRC = -1;
		private long vFileSize = 0;
		private int lastUploadStatus = -1;
		/**
		 * Owning item, set only by the private constructor that parseHeader and setDummyToken use,
		 * so parsing an "MT" row can update that item's content type.
		 */
		private VItem vItemref;

		private File(VItem inVItem)
		{
			super();
			vItemref = inVItem;
		};

		public File(MimeType inMimeType)
		{
			super();
			setMimeType(inMimeType);
		}

		public File(String inName, String inPath, long inModifiedDate, long inSize)
		{
			super();
			set(inName, inPath, inModifiedDate, inSize);
		}

		public File(String inName, String inPath, MimeType inMimeType, long inModifiedDate, long inSize)
		{
			super();
			mimeType = inMimeType;
			set(inName, inPath, inModifiedDate, inSize);
		}

		public String getName()
		{
			return name;
		}

		public String getPath()
		{
			return path;
		}

		public long getLastModifiedDate()
		{
			return modifiedDate;
		}

		public long getSize()
		{
			return size;
		}

		public String getThumbnailPath()
		{
			return thumbnailPath;
		}

		protected void setMimeType(final MimeType inMimeType)
		{
			mimeType = inMimeType;
			countByteSize();
		}

		public void set(final String inName, final String inPath, long inModifiedDate, long inSize)
		{
			setName(inName);
			setPath(inPath);
			modifiedDate = inModifiedDate;
			size = inSize;
			countByteSize();
		}

		public void setName(final String inName)
		{
			name = inName;
			countByteSize();
		}

		/**
		 * Adds a trailing separator when missing and collapses runs of '/', e.g. "/sdcard//DCIM"
		 * becomes "/sdcard/DCIM/"; a null path throws.
		 */
		public void setPath(String inPath)
		{
			if (!inPath.endsWith(java.io.File.separator))
				inPath += java.io.File.separator;
			this.path = inPath.replaceAll("/+", "/");
			countByteSize();
		}

		public void setSize(final long inSize)
		{
			size = inSize;
		}

		public void setModifiedDate(final long inModifiedDate)
		{
			modifiedDate = inModifiedDate;
		}

		public int getFileCRC()
		{
			return fileCRC;
		}

		public void setFileCRC(int inFileCRC)
		{
			fileCRC = inFileCRC;
		}

		public void setThumbnailPath(String inThumbnailPath)
		{
			thumbnailPath = inThumbnailPath;
		}

		public void setLastUploadStatus(int uploadStatus)
		{
			this.lastUploadStatus = uploadStatus;
		}

		public int getLastUploadStatus()
		{
			return lastUploadStatus;
		}

		public MimeType getMimeType()
		{
			return mimeType;
		}

		/**
		 * Reads the five values in getTokens order; a bad cast returns false, keeps the fields
		 * already set and still recounts the size.
		 */
		@Override
		public boolean setTokens(final Object[] elements)
		{
			try
			{
				setName((String) elements[0]);
				setPath((String) elements[1]);
				modifiedDate = (Long) elements[2];
				size = (Long) elements[3];
				fileCRC = (Integer) elements[4];
			}
			catch (Exception ex)
			{
				return false;
			}
			finally
			{
				countByteSize();
			}
			return true;
		}

		@Override
		public Object[] getTokens()
		{
			return new Object[] { getName(), getPath(), modifiedDate, size, fileCRC };
		}

		/**
		 * Only the size goes into the hash, so two files of the same size share it.
		 */
		@Override
		public long getHash()
		{
			return getSize();
		}

		@Override
		public boolean isValid()
		{
			return (getName() != null && getPath() != null);
		}

		public StringBuilder appendToStringBuilder(StringBuilder builder)
		{
			if (name != null)
				builder.append(FILE_NAME + VItem.ASSIGN_SYMBOL + getName() + VItem.RECORD_SEPARATOR);
			if (getPath() != null)
				builder.append(FILE_PATH + VItem.ASSIGN_SYMBOL + getPath() + VItem.RECORD_SEPARATOR);
			if (getLastModifiedDate() != -1)
				builder.append(FILE_DATE + VItem.ASSIGN_SYMBOL + VItem.VItemDateFormat.format(new Date(this.modifiedDate)) + VItem.RECORD_SEPARATOR);
			if (getMimeType() != null && getMimeType() != MimeType.NOT_SUPPORTED)
				builder.append(FILE_MIME_TYPE + VItem.ASSIGN_SYMBOL + getMimeType().toString() + VItem.RECORD_SEPARATOR);
			builder.append(FILE_SIZE + VItem.ASSIGN_SYMBOL + size + VItem.RECORD_SEPARATOR);
			// The CRC is written as eight upper-case hex digits: 0x1A2B gives "00001A2B", and
			// 0x80000001 gives "80000001", which parse reads back through Long and casts to int,
			// returning -2147483647.
			if (fileCRC != -1)
				builder.append(FILE_CRC + VItem.ASSIGN_SYMBOL + String.format("%08X", fileCRC) + VItem.RECORD_SEPARATOR);

			return builder;
		}

		/**
		 * Handles one row; the name is stored as is, while the path goes through setPath, which
		 * normalizes it.
		 */
		@Override
		public boolean parse(String inContent, int inStartOffset, int inEndOffset) throws IndexOutOfBoundsException, NumberFormatException,
				VItemException
		{
			boolean isParsed = true;
			try
			{
				if (inContent.startsWith(FILE_NAME, inStartOffset))
				{
					name = inContent
							.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset);
				}
				else if (inContent.startsWith(FILE_PATH, inStartOffset))
				{
					setPath(inContent.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1,
							inEndOffset));
				}
				else if (inContent.startsWith(FILE_DATE, inStartOffset))
				{
					modifiedDate = VItem.VItemDateFormat.parse(inContent.substring(
							VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset)).getTime();
				}
				else if (inContent.startsWith(FILE_SIZE, inStartOffset))
				{
					size = Long.parseLong(inContent.substring(
							VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset));
				}
				else if (inContent.startsWith(FILE_MIME_TYPE, inStartOffset))
				{
					// Images, audio and video change the owning item's content type to the
					// matching file kind; other MIME families leave it unchanged.
					mimeType = MimeType.getValueOf(inContent
							.substring(VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset));
					switch (mimeType.getType())
					{
						case image:
							vItemref.setContentType(ContentType.Image_File);
							break;
						case audio:
							vItemref.setContentType(ContentType.Audio_File);
							break;
						case video:
							vItemref.setContentType(ContentType.Video_File);
							break;
						default:
							break;
					}
				}
				else if (inContent.startsWith(FILE_CRC, inStartOffset))
				{
					try
					{
						// A CRC value that cannot be read only resets the CRC to -1, and the row
						// still counts as parsed.
						fileCRC = (int) Long.parseLong(inContent.substring(
								VItem.indexOf(inContent, VItem.ASSIGN_SYMBOL, inStartOffset, inEndOffset) + 1, inEndOffset), 16);
					}
					catch (Exception ex)
					{
						fileCRC = -1;
					}
				}
				else
				{
					isParsed = false;
				}
			}
			catch (Throwable t)
			{
				// A recognized row whose value cannot be read still counts as parsed
				isParsed = inContent != null;
			}
			finally
			{
				countByteSize();
			}
			return isParsed;
		}

		@Override
		public IToken cloneDummy()
		{
			return new File(MimeType.NOT_SUPPORTED);
		}
	}

	/**
	 * FA_DELIMITER splits field from attribute in "field:attribute=value" rows; RECORD_SEPARATOR
	 * ends every row.
	 */
	public static final String FA_DELIMITER = ":";
	public static final String RECORD_SEPARATOR = "\r\n";

	private static final String CONTENT_TYPE_PREFX = "#";
	private static final String ACTION_TYPE_PREFX = "$A";
	private static final String REMOTE_ID_PREFX = "ID";
	private static final String LOCAL_ID_PREFX = "UI";
	private static final String DATE_TYPE_PREFX = "$D";
	private static final String REFERENCE_REMOVAL_FLAG_PREFX = "IF";

	/**
	 * Marks a thumbnail value that holds only a hash; see foldHash and unfoldHash.
	 */
	public static final String THUMB_VALUE_HASH_PREFIX = "_HASH_";

	private static final String ASSIGN_SYMBOL = "=";

	private IToken bToken = null;
	private ContentType contentType = null;

	private long lastDateModified = -1;

	private boolean synced = false;

	private long remoteID = -1;
	private long localID = -1;
	private String fileID = null;

	private boolean isSelected = false;

	private long mVItemSize = 0;

	private ReferenceRemovalFlag referanceRemovalFlag = ReferenceRemovalFlag.Normal;

	/**
	 * Shared format for every stored date, in the default time zone, e.g. "20101208110508".
	 */
	public static SimpleDateFormat VItemDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public static SimpleDateFormat VItemTimeZoneFormat = new SimpleDateFormat("Z");

	private ActionType actionType;

	/**
	 * Works in parallel with decodedValue: the code at index j decodes to decodedValue[j], and
	 * encoding uses the first match, so it writes the upper-case form, e.g. '\r' becomes "%0D".
	 */
	private static final String[] encodedValue = new String[] { "%0D", "%0d", "%0A", "%0a", "%3C", "%3c", "%3E", "%3e", "%09", "%25" };

	private static final char[] decodedValue = new char[] { '\r', '\r', '\n', '\n', '<', '<', '>', '>', '\t', '%' };

	// Indexing properties
	protected int startOffset = 0;
	protected int endOffset = -1;

	/**
	 * Left true for items built in code; the static parse sets it false and sets it back to true
	 * only when it reaches a boundary line.
	 */
	private boolean isParsingValid = true;

	private int unrecognizedRowCounter = 0;

	/**
	 * Empty item that the static parse fills.
	 */
	private VItem()
	{
		super();
	}

	/**
	 * Defaults to the Selected action with no remote id.
	 */
	public VItem(IToken inBToken, long RDBid)
	{
		this(inBToken, ActionType.Selected, RDBid, -1);
	}

	public VItem(IToken inBToken, ContentType inContentType, long RDBid)
	{
		this(inBToken, RDBid);
		setContentType(inContentType);
	}

	/**
	 * Picks a file content type from the MIME family; other families keep the type the main
	 * constructor chose.
	 */
	public VItem(File inFileToken, long RDBid, String inFileID)
	{
		this(inFileToken, RDBid);
		setFileID(inFileID);
		lastDateModified = inFileToken.getLastModifiedDate();
		switch (inFileToken.getMimeType().getType())
		{
			case image:
				setContentType(ContentType.Image_File);
				break;
			case audio:
				setContentType(ContentType.Audio_File);
				break;
			case video:
				setContentType(ContentType.Video_File);
				break;
			default:
				break;
		}
	}

	public VItem(File inFileToken, ContentType inContentType, long RDBid, String inFileID)
	{
		this(inFileToken, RDBid, inFileID);
		this.contentType = inContentType;
	}

	/**
	 * The content type comes from the token's simple class name (an SMS token gives
	 * ContentType.SMS), so body class names must match ContentType constants; a File is then
	 * refined by MIME family, and a null token leaves the type null.
	 */
	public VItem(IToken inBToken, ActionType inActionType, long inLocalID, long inRemoteID)
	{
		super();
		if (inBToken != null)
		{
			contentType = ContentType.valueOf(FileUtils.getSimpleClassName(inBToken.getClass()));
			if (inBToken instanceof File)
			{
				switch (((File) inBToken).getMimeType().getType())
				{
					case image:
						contentType = ContentType.Image_File;
						break;
					case audio:
						contentType = ContentType.Audio_File;
						break;
					case video:
						contentType = ContentType.Video_File;
						break;
					default:
						contentType = ContentType.File;
						break;
				}
			}
		}

		bToken = inBToken;
		actionType = inActionType;
		remoteID = inRemoteID;
		localID = inLocalID;

		countByteCount();
	}

	public VItem(IToken inBToken, ContentType inContentType, ActionType inActionType, long inLocalID, long inRemoteID)
	{
		this(inBToken, inActionType, inLocalID, inRemoteID);
		setContentType(inContentType);
	}

	public VItem(IToken inBToken, ContentType inContentType, ActionType inActionType, long inLocalID, long inRemoteID, String inFileID)
	{
		this(inBToken, inActionType, inLocalID, inRemoteID);
		setContentType(inContentType);
		setFileID(inFileID);
	}

	public VItem(File inFileToken, ActionType inActionType, String inFileID, long inRemoteID)
	{
		this(inFileToken, inActionType, -1, inRemoteID);
		setFileID(inFileID);
	}

	public VItem(File inFileToken, ContentType inContentType, ActionType inActionType, String inFileID, long inRemoteID)
	{
		this(inFileToken, inActionType, inFileID, inRemoteID);
		setContentType(inContentType);
	}

	/**
	 * Null returns null. At each '%' the known codes are tried, and a match adds the decoded char
	 * and skips the two code digits: "a%0D%0Ab" gives "a\r\nb", while an unknown code such as
	 * "%41" is kept as is.
	 */
	public static String decodeValue(final String inValue)
	{
		if (inValue == null)
			return null;

		boolean needDecode = false;
		int foundIndex = -1;
		StringBuilder strBuilder = new StringBuilder(inValue.length());

		for (int i = 0; i < inValue.length(); i++)
		{
			char currentChar = inValue.charAt(i);
			needDecode = false;
			if (currentChar == '%')
			{
				for (int j = 0; j < encodedValue.length; j++)
				{
					if (inValue.startsWith(encodedValue[j], i))
					{
						needDecode = true;
						foundIndex = j;
						i += 2;
						break;
					}
				}
			}

			if (needDecode)
				currentChar = decodedValue[foundIndex];
			strBuilder.append(currentChar);
		}

		return strBuilder.toString();
	}

	public static String decodeValueOLD(final String inValue)
	{
		int valueIndex = inValue.indexOf('%');
		if (valueIndex != -1)
		{
			StringBuilder strBuilder = new StringBuilder(inValue.substring(0, valueIndex));
			while (true)
			{
				for (int i = 0; i < encodedValue.length; i++)
				{
					if (inValue.startsWith(encodedValue[i], valueIndex))
					{
						strBuilder.append(decodedValue[i]);
						break;
					}
				}
				valueIndex += 3;
				int nextIndex = inValue.indexOf('%', valueIndex);
				if (nextIndex == -1)
				{
					if (valueIndex < inValue.length())
						strBuilder.append(inValue.substring(valueIndex));
					return strBuilder.toString();
				}
				valueIndex = nextIndex;
			}
		}
		else
			return inValue;
	}

	/**
	 * Capacity allows the worst case of three chars per input char; "50%\n" becomes "50%25%0A", so
	 * a literal '%' survives a round trip through decodeValue. A null input throws.
	 */
	public static String encodeValue(final String inValue)
	{
		StringBuilder strBuilder = new StringBuilder(inValue.length() * 3);
		char currentChar;
		boolean needReplace = false;
		int foundIndex = -1;

		for (int i = 0; i < inValue.length(); i++)
		{
			currentChar = inValue.charAt(i);
			needReplace = false;

			for (int j = 0; j < decodedValue.length; j++)
			{
				if (currentChar == decodedValue[j])
				{
					needReplace = true;
					foundIndex = j;
					break;
				}
			}
			strBuilder.append(needReplace ? encodedValue[foundIndex] : currentChar);
		}

		return strBuilder.toString();
	}

	public static String encodeValueOLD(final String inValue)
	{
		StringBuilder strBuilder = new StringBuilder(inValue.length());
		char currentChar;

		for (int i = 0; i < inValue.length(); i++)
		{
			currentChar = inValue.charAt(i);
			if (currentChar == '\r')
			{
				strBuilder.append("%0D");
			}
			else if (currentChar == '\n')
			{
				strBuilder.append("%0A");
			}
			else if (currentChar <= 31 || (currentChar >= 127 && currentChar <= 160))
			{
				continue;
			}
			else
			{
				strBuilder.append(currentChar);
			}
		}

		return strBuilder.toString();
	}

	/**
	 * E.g. 12345 gives "_HASH_12345", which unfoldHash turns back into 12345.
	 */
	public static String foldHash(final int inHash)
	{
		return THUMB_VALUE_HASH_PREFIX + String.valueOf(inHash);
	}

	/**
	 * Searches from inStartOffset up to inEndOffset minus the target length, exclusive, so a
	 * target that ends exactly at the end of the row is not found. For "UI=" the '=' is the last
	 * char, this throws VItemException, and callers' catch blocks treat the row as read, so empty
	 * values leave fields unchanged.
	 */
	static int indexOf(final String whereToSearch, final String whatToFind, final int inStartOffset, final int inEndOffset) throws VItemException
	{
		int endIndex = inEndOffset - whatToFind.length();
		for (int i = inStartOffset; i < endIndex; ++i)
			if (whereToSearch.startsWith(whatToFind, i))
				return i;
		throw new VItemException(VItem.class.getName() + "indexOf method");
	}

	/**
	 * Sample contact item, opened and closed by boundary lines, that main parses.
	 */
	static final String testContact = "--VItmLst_1A2B3C"
			+ RECORD_SEPARATOR
			+ "#=Contact"
			+ RECORD_SEPARATOR
			+ "$A=1"
			+ RECORD_SEPARATOR
			+ "ID=214248973"
			+ RECORD_SEPARATOR
			+ "UI="
			+ RECORD_SEPARATOR
			+ "$D=20101208110508"
			+ RECORD_SEPARATOR
			+ "IF=0"
			+ RECORD_SEPARATOR
			+ "37:0=Prefix"
			+ RECORD_SEPARATOR
			+ "41:0=Middle"
			+ RECORD_SEPARATOR
			+ "31:0=??? Abc 123"
			+ RECORD_SEPARATOR
			+ "32:0=?w???"
			+ RECORD_SEPARATOR
			+ "36:0=Suffix"
			+ RECORD_SEPARATOR
			+ "1:32=1"
			+ RECORD_SEPARATOR
			+ "1:1=2"
			+ RECORD_SEPARATOR
			+ "1:2=3"
			+ RECORD_SEPARATOR
			+ "1:8=4"
			+ RECORD_SEPARATOR
			+ "1:66=5"
			+ RECORD_SEPARATOR
			+ "1:65=6"
			+ RECORD_SEPARATOR
			+ "1:128=7"
			+ RECORD_SEPARATOR
			+ "6:1=home@g.com"
			+ RECORD_SEPARATOR
			+ "6:2=work@g.com"
			+ RECORD_SEPARATOR
			+ "6:8=other@g.com"
			+ RECORD_SEPARATOR
			+ "20:65537=Streethome"
			+ RECORD_SEPARATOR
			+ "20:524289=Pobox"
			+ RECORD_SEPARATOR
			+ "20:4097=Countryhome"
			+ RECORD_SEPARATOR
			+ "20:16385=Statehome"
			+ RECORD_SEPARATOR
			+ "20:131073=1-200-12"
			+ RECORD_SEPARATOR
			+ "20:32769=Cityhome Neiborhome"
			+ RECORD_SEPARATOR
			+ "20:65538=Workstreet"
			+ RECORD_SEPARATOR
			+ "20:524290=Workpobox"
			+ RECORD_SEPARATOR
			+ "20:4098=Workcountry"
			+ RECORD_SEPARATOR
			+ "20:16386=Workstate"
			+ RECORD_SEPARATOR
			+ "20:131074=2020"
			+ RECORD_SEPARATOR
			+ "20:32770=Workcity Workneighborhood"
			+ RECORD_SEPARATOR
			+ "4:0=Notesss" + RECORD_SEPARATOR + "5:0=web1.com" + RECORD_SEPARATOR + "5:0=web2.com" + RECORD_SEPARATOR + "5:0=web3.com"
			+ RECORD_SEPARATOR + "33:0=????????" + RECORD_SEPARATOR + "--VItmLst_1A2B3C--" + RECORD_SEPARATOR;

	/**
	 * This method parses VItem
	 * 
	 * @param fieldClass
	 *            - field class
	 * @param attributeClass
	 *            - attribute class
	 * @param valueClass
	 *            - value class
	 * @param whereToSearch
	 *            - string to parse
	 * @param inStartOffset
	 *            - the start offset to parse from
	 * @return parsed VItem object or null if not parsed
	 * @throws VItemException
	 *             if failed
	 */
	public static VItem parse(Class<? extends IToken.IField> fieldClass, Class<? extends IToken.IAttribute> attributeClass,
			Class<? extends IToken.IValue> valueClass, String whereToSearch, int inStartOffset) throws VItemException
	{
		VItem vItem = new VItem();

		// Reset so the item counts as valid only when a boundary line is reached.
		vItem.isParsingValid = false; // Reset is parsing valid variable
		vItem.startOffset = inStartOffset;
		vItem.endOffset = -1;

		boolean isPropertiesParsed = false;

		// The first call steps past the line at inStartOffset, so inStartOffset must point at the
		// boundary line that opens the item; later calls move one row each.
		while (vItem.setNextLineIndexing(whereToSearch) != null)
		{
			// A boundary line ends this item, and the offsets stay on it so the caller can
			// continue from there.
			if (whereToSearch.startsWith("--VItmLst_", vItem.startOffset))
			{
				vItem.isParsingValid = true;
				return vItem;
			}

			// Header rows are tried until the body has accepted a row; when the body rejects a
			// row, the next row is tried as a header again.
			if (!isPropertiesParsed && parseHeader(fieldClass, attributeClass, valueClass, vItem, whereToSearch))
				continue;
			// Body rows that come before the "#" row are dropped, because no token exists yet.
			if (vItem.bToken != null)
				isPropertiesParsed = vItem.bToken.parse(whereToSearch, vItem.startOffset, vItem.endOffset);
		}

		// Handles a closing boundary that is not followed by CRLF, which the loop never yields as
		// a row.
		if (whereToSearch.endsWith("--") && whereToSearch.startsWith("--VItmLst_", vItem.startOffset))
			vItem.isParsingValid = true;
		else
			vItem = null;

		return vItem;
	}

	/**
	 * Returns true for any header prefix, even when its value cannot be read, and false otherwise;
	 * it moves startOffset to the start of the value, which setNextLineIndexing tolerates because
	 * it steps from endOffset.
	 */
	private static boolean parseHeader(Class<? extends IToken.IField> fieldClass, Class<? extends IToken.IAttribute> attributeClass,
			Class<? extends IToken.IValue> valueClass, VItem vItem, String whereToSearch) throws VItemException, IndexOutOfBoundsException,
			NumberFormatException
	{
		try
		{
			if (whereToSearch.startsWith(CONTENT_TYPE_PREFX, vItem.startOffset))
			{
				vItem.startOffset = indexOf(whereToSearch, ASSIGN_SYMBOL, vItem.startOffset, vItem.endOffset) + 1;
				vItem.contentType = ContentType.valueOf(whereToSearch.substring(vItem.startOffset, vItem.endOffset));
				switch (vItem.contentType)
				{
					case Contact:
						// Takes localID as it stands when the "#" row is read; a "UI" row that
						// comes later does not change the contact's id.
						vItem.bToken = new Contact(vItem.getLocalID(), fieldClass, attributeClass, valueClass);
						break;
					case SMS:
						vItem.bToken = new SMS();
						break;
					case File:
						vItem.bToken = new File(vItem);
						break;
					case Task:
						vItem.bToken = new Task();
						break;
					case Meeting:
						vItem.bToken = new Meeting();
						break;
				}
			}
			else if (whereToSearch.startsWith(DATE_TYPE_PREFX, vItem.startOffset))
			{
				try
				{
					vItem.startOffset = indexOf(whereToSearch, ASSIGN_SYMBOL, vItem.startOffset, vItem.endOffset) + 1;
					// A ParseException is not caught here but by the outer catch, which still
					// reports the row as a header.
					vItem.lastDateModified = VItemDateFormat.parse(whereToSearch.substring(vItem.startOffset, vItem.endOffset)).getTime();
				}
				catch (NumberFormatException e)
				{
				}
			}
			else if (whereToSearch.startsWith(ACTION_TYPE_PREFX, vItem.startOffset))
			{
				vItem.startOffset = indexOf(whereToSearch, ASSIGN_SYMBOL, vItem.startOffset, vItem.endOffset) + 1;
				// The action is stored as its ordinal, so the ActionType order is part of the
				// format.
				vItem.actionType = ActionType.values()[Integer.parseInt(whereToSearch.substring(vItem.startOffset, vItem.endOffset))];
			}
			else if (whereToSearch.startsWith(REMOTE_ID_PREFX, vItem.startOffset))
			{
				vItem.startOffset = indexOf(whereToSearch, ASSIGN_SYMBOL, vItem.startOffset, vItem.endOffset) + 1;
				vItem.remoteID = Long.parseLong(whereToSearch.substring(vItem.startOffset, vItem.endOffset));
			}
			else if (whereToSearch.startsWith(LOCAL_ID_PREFX, vItem.startOffset))
			{
				vItem.startOffset = indexOf(whereToSearch, ASSIGN_SYMBOL, vItem.startOffset, vItem.endOffset) + 1;
				// For a File token, "UI" carries the file id string; otherwise it must be a long.
				// This relies on the "#" row coming first, which fillHeader ensures.
				if (vItem.bToken instanceof File)
					vItem.setFileID(whereToSearch.substring(vItem.startOffset, vItem.endOffset));
				else
					vItem.localID = Long.parseLong(whereToSearch.substring(vItem.startOffset, vItem.endOffset));
			}
			else if (whereToSearch.startsWith(REFERENCE_REMOVAL_FLAG_PREFX, vItem.startOffset))
			{
				vItem.startOffset = indexOf(whereToSearch, ASSIGN_SYMBOL, vItem.startOffset, vItem.endOffset) + 1;
				// Indexes values(), so 0 is NDF, 1 Normal, 2 only_Reference.
				vItem.referanceRemovalFlag = ReferenceRemovalFlag.values()[Integer.parseInt(whereToSearch.substring(vItem.startOffset,
						vItem.endOffset))];
			}
			else
				return false;
			return true;
		}
		catch (Throwable t)
		{
			// A header row whose value cannot be read still counts as a header row
			return whereToSearch != null;
		}
	}

	/**
	 * Fix end of line offset values
	 * 
	 * @param inContent
	 *            - the content to find offsets on
	 * 
	 * @return this item if a further line end was found, null otherwise
	 */
	private VItem setNextLineIndexing(final String inContent)
	{
		// True mainly on the first call, when endOffset is still -1; it finds the end of the line
		// at startOffset.
		if (endOffset < startOffset)
			this.endOffset = inContent.indexOf(RECORD_SEPARATOR, startOffset);

		// Skips the CRLF and any further control chars, so blank lines are passed over. E.g. in
		// "A\r\nB\r\n" from 0, the end moves from 1 to 3, and the row becomes 3 to 4, "B".
		while (endOffset < inContent.length() && inContent.charAt(endOffset) < ' ')
			endOffset++;

		startOffset = endOffset;
		endOffset = inContent.indexOf(RECORD_SEPARATOR, startOffset);

		// Trims control chars such as a stray '\r' or tab from the end of the row.
		while (endOffset > startOffset && inContent.charAt(endOffset - 1) < ' ')
			endOffset--;

		// Null when no further CRLF exists, so a last line without one is never returned as a row.
		return endOffset == -1 ? null : this;
	}

	/**
	 * unfoldHash extracts string hash value from same string if it has _HASH_ prefix or uses hashCode() object method to extract hash value
	 * 
	 * @param inHashValue
	 *            - the string to extract hash code from
	 * @return the extracted hash value
	 */
	public static int unfoldHash(final String inHashValue)
	{
		int tHashValue = 0;
		try
		{
			if (inHashValue.startsWith(THUMB_VALUE_HASH_PREFIX))
				tHashValue = Integer.parseInt(inHashValue.replaceFirst(THUMB_VALUE_HASH_PREFIX, ""));
			else
				tHashValue = inHashValue.hashCode();
		}
		catch (Exception ex)
		{
		}

		return tHashValue;
	}

	public boolean IsValid()
	{
		if (bToken instanceof File)
		{
			File fileToken = (File) getBodyToken();
		}

		// Needs an action, a content type, at least one of the three ids, a parse that reached a
		// boundary, and a valid body unless the action is Delete, so a deletion can carry an empty
		// body such as an SMS with no folder.
		return actionType != null && contentType != null && (localID != -1 || remoteID != -1 || fileID != null)
				&& (bToken.isValid() || actionType == ActionType.Delete) && isParsingValid;
	}

	public StringBuilder appendToStringBuilder(StringBuilder builder)
	{
		// Invalid items add nothing, leaving the builder as it was.
		if (!IsValid())
			return builder;
		StringBuilder strBuilder = fillHeader(builder);
		bToken.appendToStringBuilder(strBuilder);
		return strBuilder;
	}

	/**
	 * Writes the rows in the order "#", optional "$D", "$A", optional "ID", "UI", optional "IF".
	 * "#" carries the body's class name, not contentType, so an Image_File item writes "#=File"
	 * and the reader gets the image type back from the "MT" row.
	 */
	public StringBuilder fillHeader(StringBuilder builder)
	{
		builder.append(CONTENT_TYPE_PREFX + ASSIGN_SYMBOL + FileUtils.getSimpleClassName(bToken.getClass()) + RECORD_SEPARATOR);
		if (lastDateModified != -1)
			builder.append(DATE_TYPE_PREFX + ASSIGN_SYMBOL + VItemDateFormat.format(new Date(lastDateModified)) + RECORD_SEPARATOR);
		builder.append(ACTION_TYPE_PREFX + ASSIGN_SYMBOL + actionType.ordinal() + RECORD_SEPARATOR);

		if (remoteID != -1)
			builder.append(REMOTE_ID_PREFX + ASSIGN_SYMBOL + remoteID + RECORD_SEPARATOR);

		if (bToken instanceof File)
			builder.append(LOCAL_ID_PREFX + ASSIGN_SYMBOL + fileID + RECORD_SEPARATOR);
		else
			builder.append(LOCAL_ID_PREFX + ASSIGN_SYMBOL + localID + RECORD_SEPARATOR);

		if (referanceRemovalFlag != ReferenceRemovalFlag.Normal)
			builder.append(REFERENCE_REMOVAL_FLAG_PREFX + ASSIGN_SYMBOL + referanceRemovalFlag.ordinal() + RECORD_SEPARATOR);

		return builder;
	}

	public ActionType getActionType()
	{
		return actionType;
	}

	public IToken getBodyToken()
	{
		return bToken;
	}

	public ContentType getContentType()
	{
		return contentType;
	}

	public String getFileID()
	{
		return fileID;
	}

	public long getHash()
	{
		return bToken == null ? 0 : bToken.getHash();
	}

	public long getLastDateModified()
	{
		return lastDateModified;
	}

	public long getLocalID()
	{
		return localID;
	}

	public ReferenceRemovalFlag getReferenceRemovalFlag()
	{
		return referanceRemovalFlag;
	}

	public long getRemoteID()
	{
		return remoteID;
	}

	/**
	 * Counts the file's payload size only for File bodies that are not being deleted.
	 */
	public long getVFileByteCount()
	{
		return (getBodyToken() != null && getBodyToken() instanceof File && actionType != ActionType.Delete ? ((File) getBodyToken()).getSize() : 0);
	}

	public long getVItemByteCount()
	{
		return mVItemSize;
	}

	public boolean isSelectionMarked()
	{
		return isSelected;
	}

	public boolean isSynced()
	{
		return synced;
	}

	public void setActionType(ActionType actionType)
	{
		this.actionType = actionType;
	}

	public void setBodyToken(IToken bToken)
	{
		this.bToken = bToken;
		// Takes the type from the class name alone, so a File body gives ContentType.File whatever
		// its MIME type; a null token throws.
		this.contentType = ContentType.valueOf(FileUtils.getSimpleClassName(bToken.getClass()));
		countByteCount();
	}

	public void setContentType(ContentType inContentType)
	{
		this.contentType = inContentType;
		countByteCount();
	}

	/**
	 * Installs an empty body of the right class; every file kind shares a File bound to this item,
	 * and any other type throws UnsupportedOperationException.
	 */
	public void setDummyToken(ContentType inContentType)
	{
		switch (inContentType)
		{
			case Contact:
				bToken = new Contact(-1);
				break;

			case SMS:
				bToken = new SMS();
				break;

			case File:
			case Image_File:
			case Audio_File:
			case Video_File:
				bToken = new File(this);
				break;
			case Task:
				bToken = new Task();
				break;

			case Meeting:
				bToken = new Meeting();
				break;

			default:
				throw new UnsupportedOperationException("This content type Dummy is not supported yet");
		}
		contentType = inContentType;
	}

	public void setFileID(String fileID)
	{
		// Collapses runs of '/', e.g. "a//b" becomes "a/b"; a null id throws.
		fileID = fileID.replaceAll("/+", "/");
		this.fileID = fileID;
		countByteCount();
	}

	public void setLastDateModified(long lastDateModified)
	{
		this.lastDateModified = lastDateModified;
	}

	public void setLocalID(long localID)
	{
		this.localID = localID;
	}

	public void setRemoteID(long inRemoteID)
	{
		remoteID = inRemoteID;
	}

	public void setSelectionMark(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public void setSynced(boolean synced)
	{
		this.synced = synced;
	}

	@Override
	public String toString()
	{
		StringBuilder strBuilder = new StringBuilder();
		appendToStringBuilder(strBuilder);
		return strBuilder.toString();
	}

	private void countByteCount()
	{
		// Byte counting is not implemented
	}

	/**
	 * Parses the sample contact with VItemCollection and prints the first item.
	 */
	public static void main(String args[])
	{
		try
		{
			Vector<?> collections = VItemCollection.parse(testContact, 0);
			System.out.println(collections.get(0));
		}
		catch (VItemException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sample meeting item in the same format, holding only a few scalar rows.
	 */
	static String meeting = "--VItmLst_1a90e50b\r\n" + "#=Meeting\r\n" + "$A=3\r\n" + "ID=1496018\r\n" + "UI=133143986176\r\n" + "IREC:0=0\r\n"
			+ "PR:0=1\r\n" + "IAD:0=0\r\n" + "--VItmLst_1a90e50b--\r\n";

}
