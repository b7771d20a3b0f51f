/*
 * Converts between Android contact records and the backup's VItem contacts, and carries the
 * calendar attendee hooks of its parent cache. A static table of MimeMapping objects links
 * provider columns and type codes to integer field and attribute codes. readVItem uses that table
 * to walk two ID-ordered cursors from queryContacts, one raw-contact row at a time.
 * processVItemContact uses the inverse tables to turn a VItem back into one batch of provider
 * operations. Shared static state (the cached account filter, lazily loaded account sets and each
 * mapping's pendingOps list) persists across calls, so the write path is not reentrant.
 */
package com.galravo.backup.AppData;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Calendar;
import android.provider.ContactsContract;

import com.galravo.backup.AppData.Vitems.BaseToken;
import com.galravo.backup.AppData.Vitems.BaseValue;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemException;
import com.galravo.backup.AppData.Vitems.VRecord;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.devices.DeviceProfile;
import com.galravo.backup.devices.DeviceProfile.AccountDescriptor;
import com.galravo.backup.devices.DeviceProfile.AccountKind;
import com.galravo.backup.devices.MotorolaMb525CalendarProfile;
import com.galravo.backup.utils.Base64Codec;
import com.galravo.backup.utils.BackupUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Reads contacts through the provider's raw contact and raw contact entity views and writes them
 * back with a single applyBatch per item; account filtering and data row mapping are kept in
 * static fields shared by all instances.
 */
public class ContactVItemHandler extends ContentCache
{
    /**
     * SQL suffix of " AND ..." clauses built once by queryContacts and reused for every later
     * query.
     */
    private static String accountSelection;
    /**
     * Descriptor of the device's phone account; used as the fallback name and type whenever an
     * account value is filtered out.
     */
    private static final AccountDescriptor phoneAccount = AppSettings.platformConfig.findByKind(AccountKind.PHONE);
    /**
     * Mime type (or "raw_c" for raw contact columns) to its mapping; readVItem looks rows up here
     * by their MIMETYPE value.
     */
    private static HashMap<String, MimeMapping> mimeMappings = new HashMap<String, MimeMapping>(16);
    /**
     * Field code to the mapping that owns it, filled by MimeMapping.registerFields;
     * processVItemContact uses it to route each record back to a mime type.
     */
    private static HashMap<Integer, MimeMapping> fieldMappings = new HashMap<Integer, MimeMapping>(16);
    /**
     * Scratch map for the next mapping's column-to-field codes; the MimeMapping constructor resets
     * it to null, so each block below creates a new one first.
     */
    private static HashMap<Object, Integer> columnValues;
    /**
     * Mapping for columns read straight from the raw contact row rather than from data rows; on
     * write its values go to the raw contact operation itself.
     */
    private static MimeMapping rawContactMapping;
    /**
     * Scratch map for subtype-value-to-attribute codes, cleared by every MimeMapping constructor
     * like columnValues.
     */
    private static HashMap<Object, Integer> attributeValues;
    /**
     * Scratch map for extra codes, used either as protocol/type-to-field codes (with an extra key
     * column) or as per-column attribute bits (without one).
     */
    private static HashMap<Object, Integer> extraValues;
    // maps provider columns and types to contact field and attribute codes
    static {
        // Raw contact columns; the account codes get special handling through filterAccountValue
        // on read and are pulled out into accountName/accountType on write.
        columnValues = new HashMap<Object, Integer>();
        columnValues.put("custom_ringtone", 100);
        columnValues.put("account_type", DBconstans.Fields.ACCOUNT_TYPE);
        columnValues.put("account_name", DBconstans.Fields.ACCOUNT_NAME);
        rawContactMapping = new MimeMapping("raw_c", columnValues);
        mimeMappings.put("raw_c", rawContactMapping);
        //
        columnValues = new HashMap<Object, Integer>();
        // Five columns share one structured name row, so on write all five fields fill a single
        // pending operation because the mapping has more than one data column.
        columnValues.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, 32);
        columnValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, 31);
        columnValues.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, 41);
        columnValues.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, 37);
        columnValues.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, 36);
        mimeMappings.put(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, columnValues));
        //
        columnValues = new HashMap<Object, Integer>();
        // Single-column mapping; each note record becomes its own data row on write.
        columnValues.put(ContactsContract.CommonDataKinds.Note.NOTE, 4);

        mimeMappings.put(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, columnValues));

		// Phone type values map to attribute codes; readVItem ORs the code chosen by the row's
		// TYPE into the record attribute, and the write path looks the attribute up in the
		// inverted map to recover TYPE.
		columnValues = new HashMap<Object, Integer>();
		attributeValues = new HashMap<Object, Integer>();
		columnValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, 1);

		// Keys are the platform's int type constants, boxed to Integer, so they match the boxed
		// cursor.getInt value in readVItem's lookup.
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT, 256);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_CAR, 1048576);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN, 4);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, 65);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, 66);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, 1);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN, 0);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, 32);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, 8);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX, 72);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER, 128);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_RADIO, 2097152);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, 2);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER, 130);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE, 34);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK, 67108864);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_TELEX, 134217728);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD, 268435456);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_MMS, 536870912);
		attributeValues.put(ContactsContract.CommonDataKinds.Phone.TYPE_ISDN, 1073741824);

		// Passing Phone.TYPE as the subtype key column is what makes readVItem read a type per
		// phone row and the write path set it.
		mimeMappings.put(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
						  new MimeMapping(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, columnValues, attributeValues, ContactsContract.CommonDataKinds.Phone.TYPE));

		//
		columnValues = new HashMap<Object, Integer>();
		attributeValues =  new HashMap<Object, Integer>();

		// Organization keeps only the company column, with its TYPE mapped through the attribute
		// table.
		columnValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, 50);
		attributeValues.put(ContactsContract.CommonDataKinds.Organization.TYPE_WORK, 2);
		attributeValues.put(ContactsContract.CommonDataKinds.Organization.TYPE_OTHER, 8);
		attributeValues.put(ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM, 0);
		mimeMappings.put(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
						new MimeMapping(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, columnValues, attributeValues, ContactsContract.CommonDataKinds.Organization.TYPE));

		//

		columnValues = new HashMap<Object, Integer>();
		// Nickname has no subtype, so every record is written with just the name column.
		columnValues.put(ContactsContract.CommonDataKinds.Nickname.NAME, 33);
        mimeMappings.put(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, columnValues));
		columnValues =  new HashMap<Object, Integer>();
		attributeValues = new HashMap<Object, Integer>();
		// Email attribute codes; the code chosen for TYPE_CUSTOM depends on the device profile,
		// which is read during class initialisation.
		columnValues.put(ContactsContract.CommonDataKinds.Email.ADDRESS, 6);
        // A null profile at class load selects the second branch, giving TYPE_CUSTOM attribute 0.
        DeviceProfile platformConfig = AppSettings.platformConfig;
		if(platformConfig != null && platformConfig.supportsCalls())
		    attributeValues.put(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM, 8);
		else
		    attributeValues.put(ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM, 0);

		attributeValues.put(ContactsContract.CommonDataKinds.Email.TYPE_WORK, 2);
		attributeValues.put(ContactsContract.CommonDataKinds.Email.TYPE_OTHER, 8);
		attributeValues.put(ContactsContract.CommonDataKinds.Email.TYPE_HOME, 1);
		attributeValues.put(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE, 32);

		mimeMappings.put(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						new MimeMapping(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, columnValues, attributeValues,
                                        ContactsContract.CommonDataKinds.Email.TYPE));

        //
        columnValues =  new HashMap<Object, Integer>();
        // For IM rows the protocol picks the field code: readVItem reads PROTOCOL and uses this
        // map to choose the field, e.g. PROTOCOL_SKYPE gives field 18.
        extraValues =  new HashMap<Object, Integer>();
        // Field 0 is only the declared data column; because an extra key column is set, readVItem
        // never emits 0 for IM rows.
        columnValues.put(ContactsContract.CommonDataKinds.Im.DATA, 0);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM, 14);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK, 19);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ, 10);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER, 12);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN, 13);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ, 17);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE, 18);
        extraValues.put(ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO, 11);

        // attributeValues was reset to null by the Email mapping's constructor and not recreated,
        // so this mapping is built with no subtype map and no subtype key column.
        mimeMappings.put(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                         columnValues, attributeValues, null, extraValues,
                                         ContactsContract.CommonDataKinds.Im.PROTOCOL));
		//
		columnValues =  new HashMap<Object, Integer>();
		attributeValues =  new HashMap<Object, Integer>();
        extraValues =  new HashMap<Object, Integer>();

		// All six postal columns share field 20 and are told apart by the per-column attribute
		// bits in extraValues, combined with the TYPE attribute.
		columnValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, 20);
		columnValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, 20);
		columnValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, 20);
		columnValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, 20);
		columnValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, 20);
		columnValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, 20);
        // Attribute bits per postal column; with no extra key column, readVItem ORs these into the
        // attribute, e.g. a work street gives 65536 | 2 = 65538 under field 20.
        extraValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, 32768);
        extraValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, 524288);
        extraValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, 131072);
        extraValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, 65536);
        extraValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, 16384);
        extraValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, 4096);
		attributeValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, 1);
		attributeValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, 2);
		attributeValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, 8);

		// Passing null as extraKeyColumn selects the per-column attribute mode; registerFields
		// then registers only field 20 for this mapping.
		mimeMappings.put(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                         new MimeMapping(
                                 ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, columnValues, attributeValues,
                                 ContactsContract.CommonDataKinds.StructuredPostal.TYPE, extraValues, null));
		columnValues =  new HashMap<Object, Integer>();
		extraValues =  new HashMap<Object, Integer>();

        // Relation type picks the field code (e.g. TYPE_SPOUSE gives 53), and the NAME column
        // supplies the value.
        columnValues.put(ContactsContract.CommonDataKinds.Relation.NAME, 0);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT, 39);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_BROTHER, 47);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_SISTER, 46);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_CHILD, 40);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_FATHER, 44);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_MOTHER, 45);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_FRIEND, 48);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_PARENT, 49);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_SPOUSE, 53);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_MANAGER, 58);
        extraValues.put(ContactsContract.CommonDataKinds.Relation.TYPE_PARTNER, 59);

		// No subtype map and Relation.TYPE as the extra key column, so read and write go through
		// the extra codes only.
		mimeMappings.put(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                                         columnValues, null, null, extraValues, ContactsContract.CommonDataKinds.Relation.TYPE));

		columnValues =  new HashMap<Object, Integer>();
		extraValues =  new HashMap<Object, Integer>();

        // Event type picks the field code, e.g. TYPE_BIRTHDAY gives 34, with START_DATE as the
        // value.
        columnValues.put(ContactsContract.CommonDataKinds.Event.START_DATE, 0);
        extraValues.put(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, 34);
        extraValues.put(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, 54);
        extraValues.put(ContactsContract.CommonDataKinds.Event.TYPE_OTHER, 203);
        mimeMappings.put(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, columnValues,
                                         null, null, extraValues, ContactsContract.CommonDataKinds.Event.TYPE));

        // Website URL is a single-column mapping with field 5.
        columnValues = new HashMap<Object, Integer>();
        columnValues.put(ContactsContract.CommonDataKinds.Website.URL, 5);
        mimeMappings.put(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, columnValues));
        // This mapping is registered only if the inherited initialized flag is already true when
        // the class initialises.
        if (initialized) {
            columnValues = new HashMap<Object, Integer>();
            attributeValues = new HashMap<Object, Integer>();
            columnValues.put("data1", 7);
            attributeValues.put(1, 0);
            attributeValues.put(2, 8);

            mimeMappings.put("vnd.android.cursor.item/dispatch_v2", new MimeMapping(
                    "vnd.android.cursor.item/dispatch_v2", columnValues, attributeValues, "data2"));
        }
		// The photo mapping is built last; its field 99 is handled by the photo branches in
		// readVItem and processVItemContact instead of a plain column copy.
		columnValues = new HashMap<Object, Integer>();

        // On read the value under field 99 is a folded CRC32 hash of the blob, not the image; on
        // write the value is decoded from Base64 into the PHOTO column.
        columnValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, 99);

        mimeMappings.put(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                         new MimeMapping(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, columnValues));
	}

    /**
     * Unsupported accounts, loaded on first use by isAccountAllowed or isKnownAccount and then
     * kept for the life of the class.
     */
    private static HashSet<AccountDescriptor> accounts;
    /**
     * Accounts selected by the current settings, loaded once on first use; later settings changes
     * do not refresh it.
     */
    private static HashSet<AccountDescriptor> selectedAccounts;

    /**
     * Decides whether an account name or type value read from a raw contact row may be kept; any
     * other column, or a null value, is allowed.
     */
    private static boolean isAccountAllowed(int columndId, String value, Cursor row){
        // Both sets are loaded lazily here, so the first call needs AppSettings.platformConfig to
        // be set.
        if (accounts == null){
        	accounts = AppSettings.platformConfig.getUnsupportedAccounts();
        }
        if (selectedAccounts == null){
            selectedAccounts = AppSettings.platformConfig.getAccounts(AppSettings.backupOnlyPhoneContacts);
        }
    	// Only the two account field codes with a non-null value go through the checks below;
    	// everything else falls through to true.
    	if ((columndId == DBconstans.Fields.ACCOUNT_NAME || columndId == DBconstans.Fields.ACCOUNT_TYPE) && null != value){
            // In phone-only mode the name must equal the phone account's display name and the type
            // its authority, otherwise the caller swaps in the phone account.
            if (AppSettings.backupOnlyPhoneContacts){
                if ((DBconstans.Fields.ACCOUNT_NAME == columndId && !value.equals(phoneAccount.displayName))
                        || (DBconstans.Fields.ACCOUNT_TYPE == columndId && !value.equals(phoneAccount.authority))){
                    return false;
                }
            }
            // When no selected account matches inside the loop, control falls through to the final
            // return true.
            if (AppSettings.includeOnlyKnownContacts){
                for (AccountDescriptor n : selectedAccounts){
                    if ((DBconstans.Fields.ACCOUNT_NAME == columndId && value.equals(n.displayName))
                            && (DBconstans.Fields.ACCOUNT_TYPE == columndId && value.equals(n.authority))){
                        return true;
                    }
                }
            }else{
                // The full name and type pair is read from the row, because an unsupported account
                // is identified by both values together.
                String accountName = row.getString(row.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                String accountType = row.getString(row.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                for (AccountDescriptor n : accounts){
                    if (String.valueOf(n.displayName).equals(accountName)
                            && String.valueOf(n.authority).equals(accountType)){
                        return false;
                    }
                }
            }
        }
    	// Reached for non-account columns, null values and every value that passes the filters
    	// above.
    	return true;
	}

    /**
     * Builds one contact from the current row of cursors[0] and the run of rows in cursors[1]
     * sharing its _ID, advancing cursors[1] past that run. It closes cursors[1] and sets it to
     * null when it runs out, and returns ChangeMonitor.emptyItem when nothing valid was read.
     */
    @Override
    public VItem readVItem(Cursor[] cursors, boolean skipPhoto) throws CursorIndexOutOfBoundsException
    {
        VItem.Contact vItemContact = null;
        long rawContactId = -1;
        String thumbnailHash = null;
        try
        {
            // The raw contact _ID becomes the local ID and is the key for matching entity rows in
            // cursors[1].
            rawContactId = cursors[0].getLong(cursors[0].getColumnIndex(ContactsContract.Contacts._ID));
            vItemContact = new VItem.Contact(rawContactId, IntegerField.class, IntegerAttribute.class, BaseValue.class);
            // hasUID starts true, so data rows are read unless the profile-named column below
            // holds a parseable value other than -1.
            boolean hasUID = true;
            String vendorName = AppSettings.platformConfig.getSerialNumber();
            try
            {
                // A missing or unparseable value gives -1 and keeps hasUID true; any other number
                // turns it false, so data rows are skipped while still being consumed.
                if(vendorName != null && vendorName.length() > 0)
                    hasUID = BackupUtils.parseIntOrDefault(cursors[0].getString(cursors[0]
                            .getColumnIndex(vendorName)),-1) == -1;
            }
            catch (Exception ex)
            {
                AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody", "Unable to retrieve: ["
                    + vendorName + "] value ", ex);
            }

            // Set once a super primary photo has been taken; later photo rows of the same contact
            // are then skipped.
            boolean isSuperPrimary  = false;
            // Raw contact columns come from cursors[0]; a column that fails to read is logged and
            // skipped without ending the contact.
            for (Object colName : rawContactMapping.dataColumns.keySet())
            {
                try
                {
                    String rawColumnData = cursors[0].getString(cursors[0].getColumnIndex(colName.toString()));
                    int columnIdx = rawContactMapping.dataColumns.get(colName).intValue();
                    // A disallowed account value is replaced by the phone account's value, so the
                    // record keeps an account but never an excluded one.
                    String vnColumnData = filterAccountValue(columnIdx, rawColumnData, cursors[0]);
                    if(vnColumnData != null)
                    {
                        vItemContact.add(validateVRecord(new VRecord(new IntegerField(columnIdx),
                                                                     new IntegerAttribute(0), new BaseValue(vnColumnData)), true));
                    }
                }
                catch (Exception ex)
                {
                    AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody", "Unable to retrieve: ["
                        + colName.toString() + "] from " + rawContactMapping.mimeType, ex);
                }
            }
            // Both cursors are ordered by _ID ascending, so the rows for this contact form one run
            // and the loop ends at the first row of the next contact.
            while (cursors[1] != null && !cursors[1].isClosed()
                && rawContactId == cursors[1].getLong(cursors[1].getColumnIndex(ContactsContract.Data._ID)))
            {
                // Rows whose mime type has no mapping (e.g. group membership) give null here and
                // are passed over while the cursor still advances.
                MimeMapping mapping = mimeMappings.get(cursors[1]
                   .getString(cursors[1].getColumnIndex(ContactsContract.Data.MIMETYPE)));
                // When hasUID is false the mapping loop is skipped but the moveToNext below still
                // runs, so the cursor stays in step with cursors[0].
                if (hasUID && mapping != null)
                {
                    for (Object colName : mapping.dataColumns.keySet())
                    {
                        // Reference comparison works because the key is the same Photo.PHOTO
                        // constant put into the map.
                        if (colName == ContactsContract.CommonDataKinds.Photo.PHOTO){
                            try
                            {
								// Without an IS_SUPER_PRIMARY column every photo row is read; with
								// it, photos before the first super primary one are read and all
								// after it are skipped.
								int pIdx = cursors[1].getColumnIndex(ContactsContract.Data.IS_SUPER_PRIMARY);
								if (pIdx != -1) {
									int superPrimary = cursors[1].getInt(pIdx);
									// skip further photos once a super primary one was taken
									if (isSuperPrimary) continue;
									if (superPrimary != 0) isSuperPrimary = true;
								}
                            }
                            catch (Exception ex)
                            {
                                //column not provided
                            }
                        }
			String dColumnData;
                        // Photo rows carry a hash instead of the blob, or an empty value when
                        // photos are skipped.
                        if (colName == ContactsContract.CommonDataKinds.Photo.PHOTO) {
                            // The empty thumbnailHash marks that a photo row was seen, which
                            // triggers the moveToLast call after the loop.
                            if(skipPhoto) {
                                dColumnData ="";
                                thumbnailHash = "";
                            } else {
                                // Returns null when the blob is absent, and then no photo record
                                // is added.
                                dColumnData =computeThumbnailHash(cursors[1]);
                            }
                        }else {
                            dColumnData = cursors[1].getString(cursors[1].getColumnIndex(colName.toString()));
                        }
                        if (dColumnData != null)
                        {
                            try
                            {
                                // With an extra key column the field comes from the row's key
                                // value (IM protocol, relation or event type), e.g. a Skype IM row
                                // gives 18; otherwise it is the column's own code, e.g. 20 for
                                // every postal column.
                                int col = mapping.extraColumns == null
                                    || mapping.extraKeyColumn == null ? mapping.dataColumns.get(colName).intValue()
                                    : mapping.extraColumns.get(cursors[1].getInt(cursors[1].getColumnIndex(mapping.extraKeyColumn))).intValue();
                                int attr = 0;
                                // Only the postal mapping has extra columns without a key column;
                                // here the column's bit becomes the base attribute, e.g. STREET
                                // gives 65536.
                                if (mapping.extraColumns != null && mapping.extraKeyColumn == null)
                                {
                                    try
                                    {
                                        attr = mapping.extraColumns.get(colName).intValue();
                                    }
                                    catch (Exception ex)
                                    {
                                        // column has no cell attribute
                                    }
                                }
                                // The row's subtype value is ORed in, e.g. postal TYPE_WORK adds 2
                                // to give 65538; an unmapped subtype unboxes null, which is caught
                                // and logged, so the record is not added.
                                if (mapping.subtypeColumns != null)
                                {
                                    try
                                    {
									    attr |= mapping.subtypeColumns.get(cursors[1].getInt(cursors[1]
                                                        .getColumnIndex(mapping.subtypeKeyColumn))).intValue();
                                    }
                                    catch (NullPointerException ex2)
                                    {
                                        AppLog.logFromClass(Level.WARNING, ContentCache.class, "fillVItemContactBody",
                                                "Unable to retrieve attribute for mimeType[" + mapping.mimeType + "] field [" + col + "]");
                                    }
                                }
                                // Each non-null column becomes one record of field, attribute and
                                // string value; validateVRecord's result is what is stored.
                                vItemContact.add(validateVRecord(new VRecord(
                                                                     new IntegerField(col),
                                                                     new IntegerAttribute(attr),
                                                                     new BaseValue(dColumnData)), true));
                            }
                            catch (Exception ex)
                            {
                                AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody",
                                                                 "Unable to retrieve: [" + String.valueOf(colName) + "] + from " + mapping.mimeType, ex);
                            }
                        }
                    }
                }
                // On the last row the cursor is closed and nulled, and the loop condition then
                // stops this and every later call from touching it.
                if (!cursors[1].moveToNext())
                {
                    cursors[1].close();
                    cursors[1] = null;
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody", "Unable to retrieve any data", ex);
        }
	// Only a contact that had a photo row while photos were skipped gets the moveToLast call for
	// field 99.
	if(skipPhoto && vItemContact != null && thumbnailHash != null){
		vItemContact.moveToLast(99, 0);
	}
	// Partial contacts that were built before an exception are still returned if isValid accepts
	// them.
	return vItemContact != null && vItemContact.isValid() ? new VItem(vItemContact, rawContactId) : ChangeMonitor.emptyItem;
    }

    /**
     * Sets the contact's thumbnail hash from the current photo blob of its raw contact, so it can
     * be compared with the hash readVItem stores under field 99.
     */
    @Override
    public VItem normalizeVItem(VItem vItem){

		Cursor cursorToClose  = null;
        try{

			// Sorting IS_SUPER_PRIMARY descending puts a super primary photo first, and only the
			// first row is hashed.
			Cursor cursorContact = appContext.getContentResolver().query(
                                                                         ContactsContract.RawContactsEntity.CONTENT_URI,
                                                                         new String[]{
                                                                             ContactsContract.CommonDataKinds.Photo.PHOTO,
                                                                         },
                                                                         ContactsContract.RawContactsEntity._ID + "=? AND " + ContactsContract.RawContactsEntity.MIMETYPE + " =?",
                                                                         new String[] {
                                                                             Long.toString(vItem.getLocalID()),
                                                                             ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                                                         },
                                                                         ContactsContract.RawContacts._ID + " ASC, " + ContactsContract.Data.IS_SUPER_PRIMARY + " DESC");
			cursorToClose = cursorContact;
			// With no photo row, or when the hash is null, the stored hash is left unchanged or
			// set from the null result, as unfoldHash handles it.
			if(cursorContact.moveToFirst()){
				((VItem.Contact)vItem.getBodyToken()).setThumbnailHash(VItem.unfoldHash(computeThumbnailHash(cursorContact)));
			}
        } catch (Exception e) {
			AppLog.logMessage(Level.WARNING, "Unable to update thumbnail hash");
        } finally{
	if(cursorToClose != null) cursorToClose.close();
	}
		return vItem;
    }

    /**
     * Returns non-account values unchanged; an account name or type that isAccountAllowed rejects
     * is replaced by the phone account's display name or authority.
     */
    private static String filterAccountValue(int columnIndex, String value, Cursor row){
        if((columnIndex == DBconstans.Fields.ACCOUNT_NAME || columnIndex == DBconstans.Fields.ACCOUNT_TYPE))
            if(isAccountAllowed(columnIndex, value, row)){
                return value;
            }else{
				if(columnIndex == DBconstans.Fields.ACCOUNT_NAME)
					return phoneAccount.displayName;
				else
					return phoneAccount.authority;
            }
        return value;
    }

    /**
     * Returns two cursors over non-deleted raw contacts with the same account filter: raw contact
     * rows first and raw contact entity (data) rows second, both ordered by _ID so readVItem can
     * merge them.
     */
    @Override
    public Cursor[] queryContacts(ContentResolver cr){
        StringBuilder accountCond = new StringBuilder();
        String[] rawContactColumns = null;
       // The filter is built on the first call only; later calls reuse accountSelection even if
       // settings change.
       if(accountSelection == null){
            // Starts from the permitted names; authorities of unsupported accounts are removed
            // below, and every name left is excluded as an account type.
            HashSet<String> nonNDEFAccounts =  AppSettings.permittedNames != null ? new HashSet<String>(AppSettings.permittedNames) : new HashSet<String>();
            // Example with one unsupported account named "a" of type "b": the condition becomes "
            // AND NOT (account_name = 'a' AND account_type = 'b')".
            if(!AppSettings.includeOnlyKnownContacts && !AppSettings.backupOnlyPhoneContacts){ // exclude only unsupported accounts
                HashSet<AccountDescriptor> accs = AppSettings.platformConfig.getUnsupportedAccounts();

		// Values go through sqlEscapeString, so quotes inside account names cannot break the
		// selection; String.valueOf turns a null name into the text "null".
		for(AccountDescriptor n :  accs){
		    accountCond.append(" AND NOT (").append(ContactsContract.RawContacts.ACCOUNT_NAME).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(n.displayName)))
			.append(" AND ").append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(n.authority))).append(")");
		    nonNDEFAccounts.remove(n.authority);
		}
            }else{ // known or phone-only accounts: include only those
		// Builds " AND ((name = .. AND type = ..) OR (..))" from the selected accounts, using IS
		// NULL for a null name or authority.
		boolean isFirst = true;
		for(AccountDescriptor n : AppSettings.platformConfig.getAccounts(AppSettings.backupOnlyPhoneContacts)){
		    accountCond.append(isFirst ? " AND (" : " OR ").append("(").append(ContactsContract.RawContacts.ACCOUNT_NAME)
			.append(n.displayName != null ? " = " + DatabaseUtils.sqlEscapeString(n.displayName) : " IS NULL").append(" AND ")
			.append(ContactsContract.RawContacts.ACCOUNT_TYPE)
			.append(n.authority != null ? " = " + DatabaseUtils.sqlEscapeString(n.authority) + ")" : " IS NULL)");
		    isFirst = false;
		}
		// With no selected account nothing is appended, so the filter adds no account restriction.
		if(!isFirst) accountCond.append(")");
            }
            // Each remaining permitted name excludes raw contacts whose account type equals it.
            for(String acc : nonNDEFAccounts){
                accountCond.append(" AND ").append(ContactsContract.RawContacts.ACCOUNT_TYPE).append(" <> ").append(DatabaseUtils.sqlEscapeString(String.valueOf(acc)));
            }
			// Must run after the account clauses, because the vendor lookup reuses the condition
			// built so far.
			appendExcludedContact(cr, accountCond);

	    accountSelection = accountCond.toString();
		// Wrapping lets raw contacts with a null account type through while the other clauses
		// still apply to non-null types.
		if(accountSelection.length() > 0 && AppSettings.platformConfig.supportsApps()){
			//add null values also as they point to 'my contacts account' which has no authority
			accountSelection = " AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE +" IS NULL OR ( "+ ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NOT NULL" + accountSelection + "))";
		}
	}
        // rawContactColumns stays null, so the raw contact query returns all columns.
        Cursor[] cursorArr = new Cursor[2];
        // Both cursors share the same filter and _ID order so readVItem can walk them side
        // by side.
        cursorArr[0] = cr.query(ContactsContract.RawContacts.CONTENT_URI, rawContactColumns, ContactsContract.RawContacts.DELETED
                                + "= 0"+accountSelection, null,  ContactsContract.RawContacts._ID + " ASC");
        // Entity rows repeat the raw contact's _ID for each of its data rows, which is what
        // readVItem compares with the raw contact ID.
        cursorArr[1] = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI,
                                null, // all columns
                                ContactsContract.RawContacts.DELETED + " = 0"+accountSelection,
                                null,
			      ContactsContract.RawContacts._ID + " ASC"
                                );
        return cursorArr;
    }

	/**
	 * Returns true if the raw contact has at least one photo data row; a failed query is logged
	 * and treated as no photo.
	 */
	public boolean hasPhoto(long rawContactId){
		Cursor cursor = null;
		try {
			cursor = appContext.getContentResolver().query(
                                                           ContactsContract.RawContactsEntity.CONTENT_URI,
                                                           new String[]{
                                                               ContactsContract.CommonDataKinds.Photo.PHOTO,
                                                           },
                                                           ContactsContract.RawContactsEntity._ID + "=? AND " + ContactsContract.RawContactsEntity.MIMETYPE + " =?",
                                                           new String[] {
                                                               Long.toString(rawContactId),
                                                               ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                                           },
                                                           ContactsContract.RawContacts._ID + " ASC");
			// Only the row count matters here, not the photo data itself.
			return cursor.getCount() > 0;
		} catch (Exception e) {
			AppLog.logMessage(Level.WARNING, "Unable to check if contact has photo");
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    /**
     * Hashes a photo blob at the cursor's current row: CRC32 of the bytes, passed through
     * VItem.foldHash.
     */
    private String computeThumbnailHash(Cursor cursor){
        try
        {

            int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
            // Returns null when the cursor has no PHOTO column, when the blob is null, or when
            // reading or hashing throws.
            if (idx == -1) return null;
            byte[] photoData = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            if(photoData == null) return null;
			return VItem.foldHash(BackupUtils.crc32(photoData));
        }
        catch (Exception ex)
        {
            AppLog.logWithThrowable(Level.SEVERE, "Calculating Thumbnail hash failed", ex);
            return null;
        }
    }

    /**
     * Treats an authority as known if it matches a static-name PHONE entry in
     * DeviceProfile.accounts, or the authority of any unsupported account; only the authority is
     * compared.
     */
    public boolean isKnownAccount(String name, String authority){
        DeviceProfile dp = AppSettings.platformConfig;

		// The reference test after the equals check makes two null authorities count as a match.
		for (DeviceProfile.AccountDescriptor entry : DeviceProfile.accounts) {
			if(entry != null && entry.kind.isStaticName && entry.kind == DeviceProfile.AccountKind.PHONE)
				if (entry.authority != null && entry.authority.equals(authority) || entry.authority == authority)
				return true;
		}
		// Shares the lazily loaded unsupported account set with isAccountAllowed.
		if(accounts == null)
        	accounts = AppSettings.platformConfig.getUnsupportedAccounts();
        if(accounts.size() > 0 )
            for(AccountDescriptor dps : accounts)
                if(dps.authority != null && dps.authority.equals(authority))
                    return true;
        return false;
    }

	/**
	 * When the profile names a vendor mime type, finds the first matching data row under the
	 * current filter and appends a condition excluding its contact ID.
	 */
	private void appendExcludedContact(ContentResolver cr, StringBuilder query){
		String vendorAccountFilter = AppSettings.platformConfig.getVendorName();
        // An empty or null vendor name leaves the query untouched.
        boolean filterOutAccount = vendorAccountFilter != null && vendorAccountFilter.length() > 0;
		if (filterOutAccount) {
			Cursor cursor = null;
			try {
                // The query uses the condition as built so far, so the excluded contact must
                // itself pass the account filter to be found.
                cursor = cr.query(
					ContactsContract.RawContactsEntity.CONTENT_URI,
					new String[]{ContactsContract.Data.CONTACT_ID}, //id
                ContactsContract.RawContacts.DELETED + " = 0" + query.toString() + " AND " + ContactsContract.Data.MIMETYPE + " like " + DatabaseUtils.sqlEscapeString(vendorAccountFilter), null,
					ContactsContract.Data._ID + " ASC"
				);
				if (cursor != null &&  cursor.moveToFirst()) {
					// Only the first matching row is used; any error, including a null ID, is
					// swallowed and nothing is appended.
					String nid = cursor.getString(0).trim();
					//do not append if we could not retreive id in order to backup our account
					if (nid != null && nid.length() > 0) {
						query.append(" AND ").append(ContactsContract.Data.CONTACT_ID).append(" <> ").append(nid);
					}
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception ex) {
					}
				}
			}
		}
	}

    //returns whether a change on this vitem was applied to the device or not
    @Override
    protected boolean processVItemContact(ContentResolver cResolver, VItem vItem) throws VItemException
    {
        // Delete removes the raw contact by local ID and reports whether any row went.
        if (vItem.getActionType() == DBconstans.ActionType.Delete) {
            return cResolver.delete(
                            Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, Long.toString(vItem.getLocalID())),
                            null, null) != 0;
        }
        // Records are grouped into provider operations held on each mapping's pendingOps, then
        // gathered into this list and applied in one batch.
        ArrayList<ContentProviderOperation> pendingChanges = new ArrayList<ContentProviderOperation>();
        MimeMapping dataMapping = null;
        ContentProviderOperation.Builder rawContactOp;
        // An update first clears the contact's data rows and then rebuilds them from the VItem's
        // records.
        if (vItem.getActionType() == DBconstans.ActionType.Update) {
            String rawContactCond = ContactsContract.Data.RAW_CONTACT_ID + " = " + Long.toString(vItem.getLocalID());
            // Group membership and photo rows are kept so that existing groups stay, and so the
            // photo can be updated in place.
            try {
                // group memberships and the photo of the existing contact are kept
                cResolver.delete(ContactsContract.Data.CONTENT_URI, rawContactCond
                        + " AND (mimetype IS NULL OR (mimetype <> 'vnd.android.cursor.item/group_membership' AND mimetype <> 'vnd.android.cursor.item/photo'))",
                        null);
            } catch (Exception ex) {
                // If the filtered delete throws, every data row of the raw contact is deleted
                // instead.
                cResolver.delete(ContactsContract.Data.CONTENT_URI, rawContactCond, null);
            }
            // This update builder is never added to the batch on the update path, because the raw
            // contact operation is built only for non-update actions below.
            rawContactOp = ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts._ID + "=?", new String[] { Long.toString(vItem.getLocalID()) });
        } else {
            // On insert the raw contact operation is added first, so its result sits at index 0
            // for the back references and the new ID.
            rawContactOp = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        }
        // The comparator with mask 0x7ff orders records so that records sharing a mapping and
        // subtype can be grouped into the same data row.
        VItem.Contact vItemContact = (VItem.Contact) vItem.getBodyToken();
        Collections.sort(vItemContact,createComparator(0x7ff, false));
		// True when the previous postal record ended a subtype group, forcing the next record of a
		// multi-column mapping into a new row.
		boolean isEmptyGroup = false;
        String accountName = null, accountType = null;
        // A failing record is logged and skipped; the remaining records are still processed.
        for (int cellIdx = 0; cellIdx < vItemContact.size(); cellIdx++)
        {
            try
            {
                // Each record is checked with validateVRecord before use; its tokens must be the
                // integer field and attribute types and a BaseValue, or a VItemException is thrown
                // and caught below.
                VRecord vnCell = validateVRecord(vItemContact.get(cellIdx), false);
                BaseToken value;
                IntegerField field;
                IntegerAttribute attribute;
                try
                {
                    field = (IntegerField) vnCell.getField();
                    attribute = (IntegerAttribute) vnCell.getAttribute();
                    value = (BaseValue) vnCell.getValue();
                }
                catch (ClassCastException ex)
                {
                    throw new VItemException(
                        "Unable to cast suitable IToken (IField, IAttribute or IValue) for Contact VRecord fields", ex);
                }
                // Account values are only collected here and go to the raw contact operation after
                // the loop.
                if(field.getField() == DBconstans.Fields.ACCOUNT_NAME || field.getField() == DBconstans.Fields.ACCOUNT_TYPE){
		    if(field.getField() == DBconstans.Fields.ACCOUNT_NAME) accountName =  value.getToken();
		    if(field.getField() == DBconstans.Fields.ACCOUNT_TYPE) accountType =  value.getToken();
		    continue;
                }
			// An unknown field code gives a null mapping, and the NullPointerException that
			// follows is caught and logged for that record.
			dataMapping = fieldMappings.get(field.getField());
			ContentProviderOperation.Builder pendingVitemOp;
			// Multi-column mappings such as structured name and postal keep filling their latest
			// row, while single-column mappings start a new row for every record.
			if (dataMapping.pendingOps != null && (dataMapping.dataColumns.size() != 1 && !isEmptyGroup))
			    {
				// keep filling the last row of this mime type
				pendingVitemOp = dataMapping.pendingOps.lastElement();
			    }
			else
			    {
				// The list lives on the shared static mapping and is reset to null after the batch
				// is assembled, so a thrown exception before then leaves stale operations.
				if (dataMapping.pendingOps == null)
				    dataMapping.pendingOps = new Vector<ContentProviderOperation.Builder>();
				// Raw contact fields such as the ringtone are set on rawContactOp itself, not on a
				// data row.
				if (rawContactMapping != dataMapping)
				    {
					// When an existing contact already has a photo row, that row is updated by raw
					// contact ID and mime type; otherwise a new photo row is inserted.
					if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equalsIgnoreCase(dataMapping.mimeType)
					    && vItem.getActionType() != DBconstans.ActionType.Insert)
					    {
						// hasPhoto makes a separate provider query before the batch is applied.
						if (hasPhoto(vItem.getLocalID()))
						    {
							pendingVitemOp = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
							pendingVitemOp.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
										     new String[] {
											 Long.toString(vItem.getLocalID()),
											 dataMapping.mimeType
										     });
						    }
						else
						    pendingVitemOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					    }
					else
					    pendingVitemOp = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					// Every new data row carries its mime type; RAW_CONTACT_ID is added later,
					// when the batch is assembled.
					pendingVitemOp.withValue(ContactsContract.Data.MIMETYPE, dataMapping.mimeType);
				    }
				else
				    pendingVitemOp = rawContactOp;
				// The row is queued on the mapping, and isEmptyGroup is cleared because a fresh
				// row has begun.
				dataMapping.pendingOps.add(pendingVitemOp);
				isEmptyGroup = false;
			    }
			// Keyed mappings (IM, relation, event): the field code maps back to the key value,
			// e.g. field 53 sets TYPE to TYPE_SPOUSE, and the value goes into the single data
			// column.
			if (dataMapping.extraFieldNames != null && dataMapping.extraKeyColumn != null)
			    {
				pendingVitemOp.withValue(dataMapping.extraKeyColumn, dataMapping.extraFieldNames.get(field.getField()));
				// dataFieldNames.get(0) works because these mappings declare their data column
				// under code 0.
				if ((String) dataMapping.dataFieldNames.get(0) != null)
				    pendingVitemOp.withValue((String) dataMapping.dataFieldNames.get(0),
							     stripCarriageReturns(value.getToken()));
			    }
			else if (dataMapping.extraFieldNames == null)
			    {
				// Plain mappings: the field code picks the column, e.g. field 31 writes
				// GIVEN_NAME.
				String dataColumn = (String) dataMapping.dataFieldNames.get(field.getField());
				if (dataColumn != null)
				    {
					// Photo values are Base64 text and are decoded to bytes; the photo is also
					// marked super primary.
					if (dataMapping.mimeType
					    .equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE))
					    {
						// IS_SUPER_PRIMARY is set to 1 on every photo row written.
						pendingVitemOp.withValue(ContactsContract.Data.IS_SUPER_PRIMARY,
									 1);
						pendingVitemOp.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
									 Base64Codec.decode(value.getToken().toCharArray()));
					    }
					else
					    pendingVitemOp.withValue(dataColumn,
								     stripCarriageReturns(value.getToken()));
				    }
			    }
			// Keyed and plain mappings take their subtype straight from the attribute, e.g. phone
			// attribute 32 sets TYPE to TYPE_MOBILE.
			if (dataMapping.extraFieldNames == null || dataMapping.extraKeyColumn != null)
			    {
				if (dataMapping.subtypeKeyColumn != null)
				    pendingVitemOp.withValue(dataMapping.subtypeKeyColumn,
							     dataMapping.subtypeFieldNames.get(attribute.getAttribute()));
			    }
			else
			    {
				// Postal attributes split into a column bit above the low 11 bits and a subtype in
				// them, e.g. 65538 gives cell 65536 (STREET) and subtype 2 (TYPE_WORK).
				int cell = attribute.getAttribute() & ~0x7ff;
				int subtype = attribute.getAttribute() & 0x7ff;
				if ((String) dataMapping.extraFieldNames.get(cell) != null)
				    {
					pendingVitemOp.withValue((String) dataMapping.extraFieldNames.get(cell),
								 stripCarriageReturns(value.getToken()));
					pendingVitemOp.withValue(dataMapping.subtypeKeyColumn,
								 dataMapping.subtypeFieldNames.get(subtype));
				    }
				// Compares the next record's subtype with this one; -1 at the end of the list
				// always differs.
				int nextAttribute = cellIdx < vItemContact.size() - 1 ? ((IntegerAttribute) vItemContact
														       .get(cellIdx + 1).getAttribute())
					.getAttribute() & 0x7ff : -1;
				// a new subtype starts a new data row
				if (nextAttribute != (attribute.getAttribute() & 0x7ff))
				    isEmptyGroup = true;
			    }
            }
            catch (Exception ex)
            {
                // The message names the mapping of the failing record, or is empty if no mapping
                // had been found yet.
                AppLog.logWithThrowable(Level.SEVERE, dataMapping != null ? "Error adding  " + dataMapping.mimeType : "", ex);
            }
        }
        try
        {
            AccountDescriptor ad;
	    // Unknown accounts are looked up by name and type; known accounts, or no account values at
	    // all, go to the phone account.
	    if((accountType != null || accountName != null) && !isKnownAccount(accountName, accountType)){
                // A match that equals the profile's default account is replaced by an NDEF
                // descriptor with the same name and type.
                if(AppSettings.platformConfig.indexOfAccount(accountName, accountType)>-1){
                    ad = AppSettings.platformConfig.findByNames(accountName, accountType);
                    if(AppSettings.platformConfig.getDefaultAccount().equals(ad)){
                        ad = new AccountDescriptor(accountName, accountType, AccountKind.NDEF);
                    }
                } else {
                    ad = null;
                }
            } else {
                // Includes the case where both account values are null.
                ad = AppSettings.platformConfig.findByKind(AccountKind.PHONE);
            }
            // When no descriptor was found, the record's own name and type are used as an NDEF
            // account.
            if(ad == null) {
                ad = new AccountDescriptor(accountName, accountType, AccountKind.NDEF); //last chance
            }
            // The raw contact operation is built and added only for non-update actions, so an
            // update leaves the raw contact's own columns unchanged.
            if(vItem.getActionType() != DBconstans.ActionType.Update){
                try{
                    // Aggregation is suspended on the new raw contact; a failure here is logged at
                    // INFO and the data rows are still added.
                    rawContactOp.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ad.authority)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ad.displayName)
                        .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED);
                    pendingChanges.add(rawContactOp.build());
                }catch(Exception e){
                    AppLog.logWithThrowable(Level.INFO, "Unable to update raw contact data " + vItem.getLocalID(), e);
                }
            }
            //add all pending contentproviderop, if any
            for (String key : mimeMappings.keySet())
            {
                MimeMapping entry = mimeMappings.get(key);
                // The raw contact mapping's list holds rawContactOp, which is already in the
                // batch, so it is dropped rather than added twice.
                if (entry == rawContactMapping) entry.pendingOps = null;
                if (entry.pendingOps != null)
                {
                    for (ContentProviderOperation.Builder pendingRow : entry.pendingOps)
                    {
                        // On insert each row points back to result 0, the new raw contact; on
                        // other actions it uses the existing local ID.
                        if (vItem.getActionType() == DBconstans.ActionType.Insert) pendingRow
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                        else pendingRow.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.toString(vItem.getLocalID()));
                        pendingChanges.add(pendingRow.build());
                    }
                    // Clearing the list keeps these operations from leaking into the next VItem's
                    // batch.
                    entry.pendingOps = null;
                }
            }
            // On this device profile every written contact also gets a group membership row with
            // DATA1 set to "1".
            if(AppSettings.platformConfig instanceof MotorolaMb525CalendarProfile){
                ContentProviderOperation.Builder pendingVitem = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI);
                pendingVitem.withValue(ContactsContract.Data.MIMETYPE,
                               ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                pendingVitem.withValue(ContactsContract.Data.DATA1, "1");
                if (vItem.getActionType() == DBconstans.ActionType.Insert) pendingVitem
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                else pendingVitem.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.toString(vItem.getLocalID()));

                pendingChanges.add(pendingVitem.build());
            }
            // All operations run in one applyBatch call; any exception from it is logged and makes
            // the method return false.
            ContentProviderResult[] results = cResolver.applyBatch(ContactsContract.AUTHORITY, pendingChanges /* dataset */);
            if (vItem.getActionType() == DBconstans.ActionType.Insert)
            {
                // The first result is the raw contact insert, and the last segment of its URI is
                // the new raw contact ID.
                vItem.setLocalID(Long.parseLong(results[0].uri.getLastPathSegment()));
            }
            return true;
        }
        catch (Exception ex)
        {
			AppLog.logWithThrowable(Level.SEVERE, "Error adding  " + vItem, ex);
            return false;
        }
    }

    /**
     * Two-way mapping between one mime type's provider columns and type values and the integer
     * field and attribute codes, plus the queue of operations being built for that mime type.
     */
    private static class MimeMapping
    {
        /**
         * Assigned from instanceCount, which starts at -1, so the first mapping built (raw_c) gets
         * -1.
         */
        public final int index;
        public static int instanceCount = -1;
        public final String mimeType;
        /**
         * Column name to field code; several columns may share one code, as the postal ones do.
         */
        public final HashMap<Object, Integer> dataColumns;
        /**
         * Subtype value (read from subtypeKeyColumn) to attribute code, or null when the mime type
         * has no subtype.
         */
        public final HashMap<Object, Integer> subtypeColumns;
        /**
         * Either key value to field code (when extraKeyColumn is set) or column name to attribute
         * bit (when it is null, as for postal).
         */
        public final HashMap<Object, Integer> extraColumns;
        public final String subtypeKeyColumn;
        public final String extraKeyColumn;
        /**
         * Inverse of dataColumns; where codes repeat, only one column survives.
         */
        public final HashMap<Integer, Object> dataFieldNames;
        public final HashMap<Integer, Object> subtypeFieldNames;
        public final HashMap<Integer, Object> extraFieldNames;
        /**
         * Builders queued for the VItem being written; null between calls to processVItemContact.
         */
        public Vector<ContentProviderOperation.Builder> pendingOps = null;

        /**
         * Mapping with no subtypes and no extra columns.
         */
        public MimeMapping(String mimeType, HashMap<Object, Integer> dataColumns)
        {
            this(mimeType, dataColumns, null, null);
        }

        /**
         * Registers every field code this mapping can produce in fieldMappings; a code already
         * taken by an earlier mapping is overwritten.
         */
        private void registerFields()
        {
            for (Object key : dataColumns.keySet())
            {
                // Postal's six columns all register the same field 20.
                fieldMappings.put(dataColumns.get(key), this);
            }
            // Extra codes are field codes only in keyed mode; in postal's bit mode they are
            // attributes and are not registered.
            if (extraColumns != null && extraKeyColumn != null)
            {
                for (Object key : extraColumns.keySet())
                {
                    fieldMappings.put(extraColumns.get(key), this);
                }
            }
        }

        /**
         * Mapping with a subtype table but no extra columns.
         */
        public MimeMapping(String mimeType, HashMap<Object, Integer> dataColumns, HashMap<Object, Integer> subtypeColumns,
                String subtypeKeyColumn)
        {
            this(mimeType, dataColumns, subtypeColumns, subtypeKeyColumn, null, null);
        }

        /**
         * Full constructor; must run inside the static block because it writes fieldMappings and
         * clears the shared scratch maps.
         */
        public MimeMapping(String mimeType, HashMap<Object, Integer> dataColumns, HashMap<Object, Integer> subtypeColumns,
                String subtypeKeyColumn, HashMap<Object, Integer> extraColumns, String extraKeyColumn)
        {
            this.mimeType = mimeType;
            // Post-increment, so the value assigned is the count before this mapping.
            index = instanceCount++;
            this.dataColumns = dataColumns;
            this.subtypeColumns = subtypeColumns;
            this.extraColumns = extraColumns;
            this.subtypeKeyColumn = subtypeKeyColumn;
            this.extraKeyColumn = extraKeyColumn;
            // Registration runs before the inverse maps exist, and it uses only the forward maps.
            registerFields();
            dataFieldNames = invertMap(dataColumns);
            subtypeFieldNames = invertMap(this.subtypeColumns);
            extraFieldNames = invertMap(this.extraColumns);
            // Clears the scratch maps so each mapping in the static block must be given freshly
            // created ones.
            attributeValues = null;
            columnValues = null;
            extraValues = null;
        }

        /**
         * Swaps keys and values, returning null for a null map; for duplicate values, which key
         * remains depends on HashMap iteration order.
         */
        private static <T1, T2> HashMap<T2, T1> invertMap(HashMap<T1, T2> map)
        {
            if (map == null) return null;
            HashMap<T2, T1> invMap = new HashMap<T2, T1>();
            for (T1 k : map.keySet())
            {
                invMap.put(map.get(k), k);
            }
            return invMap;
        }
    }

    /**
     * Reads the hasAttendeeData flag of the current event row; a missing column or read error is
     * logged and leaves the flag unchanged.
     */
    @Override
    protected void readMeetingRow(Cursor eventCursor, VItem.Meeting vItemMeeting) {
        try {
            vItemMeeting.hasAttendeeData = eventCursor.getInt(eventCursor.getColumnIndex("hasAttendeeData")) != 0;
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemMeetingBody",
                    "Unable to set Attendee data: [SDK ver: " + sdkVersion + "]", e);
        }
    }

    /**
     * Collects the attendees of one event from a cursor shared across events, using lastEventId
     * and reminderSkipCount to rewind over rows already passed.
     */
    @Override
    protected void readAttendees(Cursor attendeesCursor, VItem.Meeting vItemMeeting, int eventId) {
        boolean hasAttendees = attendeesCursor != null;
        // For a repeated event the cursor is moved back by the counted number of rows; the count
        // is reset only if the move succeeds.
        if (hasAttendees && eventId == lastEventId) {
            // A failed move leaves hasAttendees false, so no attendees are read for this call.
            if ((hasAttendees = attendeesCursor.move(-reminderSkipCount))) {
                reminderSkipCount = 0;
            }
        }
        // Skips forward to the first row of this event; reaching the end leaves hasAttendees
        // false.
        while (hasAttendees
                && attendeesCursor.getInt(attendeesCursor.getColumnIndex("event_id")) != eventId
                && (hasAttendees = attendeesCursor.moveToNext()))
            ;
        // Reads rows until the event ID changes, so an event's rows must be contiguous in the
        // cursor.
        while (hasAttendees
                && attendeesCursor.getInt(attendeesCursor.getColumnIndex("event_id")) == eventId) {
            try {
                // attendeeType 1 becomes REQUIRED and every other value becomes OPTIONAL.
                vItemMeeting.addAttendee(attendeesCursor.getString(attendeesCursor.getColumnIndex("attendeeEmail")),
                        attendeesCursor.getInt(attendeesCursor.getColumnIndex("attendeeType")) == 1 ? VItem.Meeting.AttendeeType.REQUIRED
                                : VItem.Meeting.AttendeeType.OPTIONAL);
            } catch (Exception ex) {
                AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemMeetingBody",
                        "Unable to set attendee data upon vMeeting\n" + vItemMeeting, ex);
            }
            // Rows advanced while lastEventId names a different, real event are counted, so that
            // event can later rewind by that many rows.
            if ((hasAttendees = attendeesCursor.moveToNext()) && lastEventId != eventId
                    && lastEventId != -1) {
                reminderSkipCount++;
            }
        }
    }

    /**
     * Writes the attendee flag as a boolean derived from the meeting's attendee list.
     */
    @Override
    protected void fillMeetingValues(ContentValues cv, VItem.Meeting vItemMeeting) {
        cv.put("hasAttendeeData", vItemMeeting.hasAttendees());
    }

    /**
     * Inserts one attendee row per entry under the event's attendees URI; the entry key is used as
     * both name and email.
     */
    @Override
    protected void writeAttendees(ContentResolver cResolver, VItem.Meeting vItemMeeting, int eventId) throws Exception {
        try {
            ContentValues cv = null;
            // A failed insert leaves this loop, and the outer catch rethrows it wrapped with the
            // SDK version.
            for (Map.Entry attendee : vItemMeeting.getAttendees()) {
                try {
                    cv = new ContentValues(4);
                    cv.put("event_id", eventId);
                    cv.put("attendeeName", (String) attendee.getKey());
                    cv.put("attendeeEmail", (String) attendee.getKey());
                    // The reverse of readAttendees' mapping: OPTIONAL is stored as 2, anything
                    // else as 1.
                    cv.put("attendeeType", VItem.Meeting.AttendeeType.OPTIONAL == attendee
                            .getValue() ? 2 : 1);
                } catch (Exception ex) {
                    AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "processVItem_Meeting",
                        "Unable to set attendee " + attendee.getKey() + " of event Id: " + vItemMeeting, ex);
                }
                if(cv != null) {
                    cResolver.insert(Uri.withAppendedPath(Calendar.Attendees.CONTENT_URI, Integer.toString(eventId)), cv);
                }
            }
        } catch(Exception ex) {
            throw new Exception("Unable to set Attendee data: [SDK ver: " + sdkVersion + "]", ex);
        }
    }

    /**
     * Turns the photo blob at the cursor's row into a Base64 string, shrinking the image to at
     * most 300 pixels on its longer side and recompressing it when large; returns null on a
     * missing column, a null blob or any failure.
     */
    public static String composeThumbnail(Cursor cursor) {
        try
        {
            int idx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
            if (idx == -1)
                return null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            byte[] thumbnail = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            if (thumbnail == null)
                return null;
            // The first decode reads only the image dimensions; no bitmap is allocated.
            bmOptions.inJustDecodeBounds = true;
            Bitmap thumbnailBM = null;
            BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, bmOptions);
            boolean decode = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(thumbnail.length);
            // Longer side divided by 300, e.g. 600x450 gives ratio 2.0.
            float ratio = (float) Math.max(bmOptions.outWidth, bmOptions.outHeight) / (float) 300;
            // Images over 300 pixels or of 15 KiB or more are decoded for recompression; a small
            // 300-pixel image keeps its original bytes.
            if (ratio > 1 || thumbnail.length >= 15 * 1024)
                thumbnailBM = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, null);
            else {
                // Small images are copied unchanged and skip the JPEG step.
                baos.write(thumbnail, 0, thumbnail.length);
                decode = false;
            }
            // Both sides are divided by the ratio, e.g. 600x450 becomes 300x225; a ratio of 1 or
            // less keeps the size and only recompresses.
            if (ratio > 1) {
                thumbnailBM = Bitmap.createScaledBitmap(thumbnailBM, (int) (thumbnailBM.getWidth() / ratio), (int) (thumbnailBM.getHeight() / ratio), true);
            }
            // JPEG quality 60; a compress failure is thrown and ends in the null return.
            if (decode && !thumbnailBM.compress(Bitmap.CompressFormat.JPEG, 60, baos))
                throw new Exception("Unable to compress contact thumbnail");
            // Capacity is the size plus a quarter plus an eighth, e.g. 1000 bytes gives 1375,
            // above Base64's growth of a third.
            ByteArrayOutputStream encoded = new ByteArrayOutputStream(baos.size()+(baos.size()>>>2)+(baos.size()>>>3));
            Base64Codec.encode(baos.toByteArray(), encoded);
            return encoded.toString();
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Thumbnail composition failed", ex);
            return null;
        }
    }
    /**
     * Returns null instead of a list of calendar IDs.
     */
    @Override
    protected ArrayList<String> getExcludedCalendarIds() {
        return null;
    }
}
