/*
 * Converts contacts between the legacy Android Contacts provider and VItem contact records, in
 * both directions. queryContacts opens one cursor per table, each sorted by person id: people,
 * phones, organizations, contact methods, and PTT dispatch entries when the inherited initialized
 * flag is set. readVItem walks these cursors in step, taking the child rows whose person id
 * matches the current person and closing each child cursor once it runs out. Provider columns and
 * type values become numeric field codes and attribute bit sets through the objectIds and
 * objectIdsReverse tables built in the static block. processVItemContact goes the other way: it
 * groups the records into ContentValues per table, creates a person through insertContact or
 * rewrites one through updateContact, and then stores the photo once the local id is known.
 */
package com.galravo.backup.AppData;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Contacts;

import com.galravo.backup.AppData.Vitems.BaseValue;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemException;
import com.galravo.backup.AppData.Vitems.VRecord;
import com.galravo.backup.utils.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class ContactsItemHandler extends ContentCache {
	/**
	 * Columns of the people table that readVItem reads; each column is located by name with
	 * getColumnIndex, so the order here does not matter.
	 */
	public static String[] contactProjection = new String[]{
		Contacts.People._ID,
		Contacts.People.NAME,
		Contacts.People.NOTES,
		Contacts.People.CUSTOM_RINGTONE
	};
	/**
	 * PERSON_ID is what readVItem compares against the current person to decide which phone rows
	 * belong to it.
	 */
	public static String[] phoneProjection = new String[]{
		Contacts.Phones.PERSON_ID,
		Contacts.Phones.NUMBER,
		Contacts.Phones.ISPRIMARY,
		Contacts.Phones.TYPE
	};
	public static String[] organizationProjection = new String[]{
		Contacts.Organizations.PERSON_ID,
		Contacts.Organizations.COMPANY,
		Contacts.Organizations.ISPRIMARY,
		Contacts.Organizations.TYPE
	};
	/**
	 * KIND decides how readVItem turns a row into a record, and AUX_DATA holds the IM protocol key
	 * that it looks up in objectIds.
	 */
	public static String[] contactMethodProjection = new String[]{
		Contacts.ContactMethods.PERSON_ID,
		Contacts.ContactMethods.KIND,
		Contacts.ContactMethods.DATA,
		Contacts.ContactMethods.AUX_DATA,
		Contacts.ContactMethods.ISPRIMARY,
		Contacts.ContactMethods.TYPE
	};

	public static final class PttContract{
		/**
		 * The dispatch table sits under the Contacts content URI, and this code queries and writes
		 * it only while the inherited initialized flag is set.
		 */
		public static final Uri idenDispatchUri = Uri.withAppendedPath(Contacts.CONTENT_URI, "idendispatches");
	}

	/**
	 * Of these columns, readVItem reads person, iden_type and iden_number; the update path deletes
	 * rows by _id.
	 */
	public static final String[] pttProjection = { 
		"_id", 
		"person",
		"iden_type", 
		"iden_number", 
		"iden_number_key",  
		"iden_label", 
		"isprimary" };

	// Attribute bits: 1 home, 2 work, 8 other, 0x10 primary, 0x20 mobile, 0x40 fax, 0x80 pager.
	// Type keys get an offset per table: organizations +100, contact methods +200, PTT +300.
	static{
		// Both inherited maps are rebuilt here. objectIds maps column names, kinds and IM protocol
		// strings to record field codes, and objectIdsReverse maps provider type values, offset
		// per table, to attribute bits. Keys mix String and boxed Integer, so a lookup must use
		// the key type it was stored with.
		objectIds = new HashMap<>();
		objectIdsReverse = new HashMap<>();

		objectIds.put(Contacts.People.NAME, 30);
		objectIds.put(Contacts.People.CUSTOM_RINGTONE, 100);
		objectIds.put(Contacts.People.NOTES, 4);
		objectIds.put(Contacts.Phones.NUMBER, 1);
		objectIds.put(Contacts.Phones.ISPRIMARY, 1);
		objectIds.put(Contacts.Phones.TYPE, 1);
		objectIds.put(Contacts.Organizations.COMPANY, 50);
		objectIds.put(Contacts.Organizations.TYPE, 50);
		// Keyed by the int kind rather than a string, which matches the objectIds.get(kind) lookup
		// for email rows in readVItem.
		objectIds.put(Contacts.KIND_EMAIL, 6);
		objectIds.put(Contacts.KIND_POSTAL, 20);
		objectIds.put("vnd.android.cursor.item/email", 6);
		objectIds.put("vnd.android.cursor.item/postal-address", 20);
		// The keys use the "pre:" plus protocol form that the provider keeps in AUX_DATA for
		// predefined IM protocols, so readVItem can look up the raw AUX_DATA and
		// processVItemContact writes the same form back.
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_AIM, 14);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_GOOGLE_TALK, 19);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_ICQ, 10);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_JABBER, 12);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_MSN, 13);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_QQ, 17);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_SKYPE, 18);
		objectIds.put("pre:" + Contacts.ContactMethods.PROTOCOL_YAHOO, 11);

		// Phone type values carry no offset; a custom phone maps to 0, which sets no bits.
		objectIdsReverse.put(Contacts.Phones.TYPE_CUSTOM, 0);
		objectIdsReverse.put(Contacts.Phones.TYPE_HOME, 1);
		objectIdsReverse.put(Contacts.Phones.TYPE_OTHER, 8);
		objectIdsReverse.put(Contacts.Phones.TYPE_WORK, 2);
		objectIdsReverse.put(Contacts.Phones.TYPE_MOBILE, 32);
		objectIdsReverse.put(Contacts.Phones.TYPE_PAGER, 128);
		// The fax types combine the fax bit 0x40 with home 1 or work 2, giving 65 and 66. The
		// write path tests fax plus home before fax plus work, so 66, where 66 & 1 is 0, comes
		// back as TYPE_FAX_WORK.
		objectIdsReverse.put(Contacts.Phones.TYPE_FAX_HOME, 65);
		objectIdsReverse.put(Contacts.Phones.TYPE_FAX_WORK, 66);
		// This key is the column name string, unlike the int type keys around it; its value is the
		// primary bit 0x10.
		objectIdsReverse.put(Contacts.Phones.ISPRIMARY, 16);

		objectIdsReverse.put(Contacts.Organizations.TYPE_WORK + 100, 2);
		objectIdsReverse.put(Contacts.Organizations.TYPE_OTHER + 100, 8);
		// Custom organizations share the other bit 8, so after a round trip they are written back
		// as TYPE_OTHER.
		objectIdsReverse.put(Contacts.Organizations.TYPE_CUSTOM + 100, 8);

		objectIdsReverse.put(Contacts.ContactMethods.TYPE_HOME + 200, 1);
		objectIdsReverse.put(Contacts.ContactMethods.TYPE_WORK + 200, 2);
		objectIdsReverse.put(Contacts.ContactMethods.TYPE_OTHER + 200, 8);
		// Custom contact methods also map to 8 and are written back by toContactMethodValues as
		// TYPE_OTHER.
		objectIdsReverse.put(Contacts.ContactMethods.TYPE_CUSTOM + 200, 8);
		
		//PTT
		objectIds.put("iden_number", 7);
		// PTT iden_type is read with a +300 offset: 1 gives no bits and 2 gives the other bit 8.
		// processVItemContact writes 2 for an attribute of exactly 8 and 1 otherwise, so both
		// values survive a round trip.
		objectIdsReverse.put(301, 0);
		objectIdsReverse.put(302, 8);
	}

	// splits at the first space into a first and last token; the last token is null without a space
	private String [] splitName(String name)
	{
		// Null input returns null; a name made only of spaces trims to "" and yields {"", null}.
		if(name == null)
			return null;
		String trimmedName = name.trim();
		int separator = trimmedName.indexOf(' ');
		if(separator == -1)
			return new String[] {trimmedName, null};
		// For example, "  Ann Marie Lee " is trimmed and split at its first space into {"Ann",
		// "Marie Lee"}.
		return new String[] {trimmedName.substring(0, separator).trim(), trimmedName.substring(separator + 1).trim()};
	}
	/**
	 * Builds one contact from the current row of cursors[0] and takes the matching rows of the
	 * child cursors. Each non-null cursor must already sit on a row, and child rows must be
	 * ordered by person id in the same ascending order as people, because rows are taken only
	 * while their person id equals this contact's id. A failure in the name, photo or notes step
	 * returns ChangeMonitor.emptyItem, while a failure in a child table is logged and the contact
	 * is kept.
	 */
	@Override
	public VItem readVItem(Cursor[] cursors, boolean useLightMode) throws CursorIndexOutOfBoundsException {
		try{
			Cursor contactCursor = cursors[0];
			int contactId	= contactCursor.getInt( contactCursor.getColumnIndex( Contacts.People._ID));
			VItem.Contact contact = new VItem.Contact(contactId, IntegerField.class, IntegerAttribute.class, BaseValue.class);

			String name = contactCursor.getString( contactCursor.getColumnIndex( Contacts.People.NAME));
			try{//trying to extract and split name into a first and last token
				if((name != null) && (!(name.equals("")))){
					// The first token becomes field 32 and the rest of the name becomes field 31.
					// For example, "Ann Marie Lee" gives 32 "Ann" and 31 "Marie Lee", while a
					// one-word name gives only field 32.
					String [] nameSegments = splitName(name);
					if(nameSegments[0] != null) contact.add(new VRecord(
							new IntegerField(32),
							new IntegerAttribute(0),
							new BaseValue(nameSegments[0])));
					if(nameSegments[1] != null) contact.add(new VRecord(
							new IntegerField(31),
							new IntegerAttribute(0),
							new BaseValue(nameSegments[1])));
				}
			}catch(Exception e){
				AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody", "Unable to retrieve any data" ,e);
				return ChangeMonitor.emptyItem;
			}
			try{//retrieving photo and notes
				// Light mode skips the photo, which costs a provider stream plus a decode, scale
				// and encode for each contact; notes are still read.
				if(!useLightMode)
				{			
					String thumbNail = loadPhoto(contactId);
					if(thumbNail != null){
						contact.add(new VRecord(
								new IntegerField(99),
								new IntegerAttribute(0),
								new BaseValue(thumbNail)));
					}
				}
				String notes = contactCursor.getString(contactCursor.getColumnIndex(Contacts.People.NOTES));
				if(notes != null)
				{
					contact.add(validateVRecord(new VRecord( new IntegerField( objectIds.get( Contacts.People.NOTES).intValue()),
							new IntegerAttribute( 0),
							new BaseValue(notes)), true));
				}
			}catch(Exception e){	
				AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody", "Unable to retrieve any data" ,e);
				return ChangeMonitor.emptyItem;
			}
			Cursor queryCursor;	//to process others (non base) queries sequentially

			//get phones numbers
			try{
				queryCursor = cursors[1];
				// The condition reads the person id of the current row. A row for a later person
				// ends the loop and stays in place for the next contact.
				while(queryCursor != null && contactId == queryCursor.getInt(queryCursor.getColumnIndex(Contacts.Phones.PERSON_ID)))
				{
					try{	
						// The attribute comes only from TYPE through objectIdsReverse. An unmapped
						// type makes get return null and intValue throw, so that row is logged and
						// skipped while finally still moves the cursor on.
						contact.add(validateVRecord(new VRecord(
								new IntegerField( objectIds.get(Contacts.Phones.NUMBER).intValue()),
								new IntegerAttribute( objectIdsReverse.get(queryCursor.getInt(queryCursor.getColumnIndex(Contacts.Phones.TYPE))).intValue()),
								new BaseValue(queryCursor.getString(queryCursor.getColumnIndex(Contacts.Phones.NUMBER)))), true));	
					}catch(Exception e){	
						AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", 0 + " phone info of person_ID " + contactId + " could not be retrieved" ,e);
					}
					finally{
						// Moving past the last row closes the cursor and sets both the local
						// variable and the array slot to null, so this call and every later call
						// skip the phone table.
						if(!queryCursor.moveToNext()){
							queryCursor.close();
							queryCursor = null;
							cursors[1] = null;
						}
					}
				};
			}catch(Exception e){
				AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", " None of phone info of person_ID " + contactId + " could not be retrieved" ,e);
			}

			//get PTT info
			try{
				// Without initialized, queryContacts returns only four cursors, so the conditional
				// keeps index 4 from being read.
				queryCursor = initialized ? cursors[4] : null;
				while(initialized && queryCursor != null && contactId == queryCursor.getInt(queryCursor.getColumnIndex("person")))
				{
					try{	
						contact.add(validateVRecord(new VRecord(
								new IntegerField( objectIds.get("iden_number").intValue()),
								new IntegerAttribute( objectIdsReverse.get(queryCursor.getInt(queryCursor.getColumnIndex("iden_type")) + 300).intValue()),
								new BaseValue(queryCursor.getString(queryCursor.getColumnIndex("iden_number")))), true));	
					}catch(Exception e){	
						AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", 0 + " PTT info of person_ID " + contactId + " could not be retrieved" ,e);
					}
					finally{
						if(!queryCursor.moveToNext()){
							queryCursor.close();
							queryCursor = null;
							cursors[4] = null;
						}
					}
				};
			}catch(Exception e){
				AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", " None of iden PTT info of person_ID " + contactId + " could not be retrieved" ,e);
			}

			try{
				queryCursor = cursors[2];
				while(queryCursor != null && contactId == queryCursor.getInt(queryCursor.getColumnIndex(Contacts.Organizations.PERSON_ID)))	
				{
					try{			
						contact.add(validateVRecord(new VRecord(
								new IntegerField( objectIds.get(Contacts.Organizations.COMPANY).intValue()),
								new IntegerAttribute( objectIdsReverse.get(queryCursor.getInt(queryCursor.getColumnIndex(Contacts.Organizations.TYPE)) + 100).intValue()),
								new BaseValue(queryCursor.getString(queryCursor.getColumnIndex(Contacts.Organizations.COMPANY)))), true));
					}catch(Exception e){	
						AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", 0 + " organization info of person_ID " + contactId + " could not be retrieved" ,e);
					}
					finally{
						if(!queryCursor.moveToNext()){
							queryCursor.close();
							queryCursor = null;
							cursors[2] = null;
						}
					}
				};
			}catch(Exception e){
				AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", " None of organization info of person_ID " + contactId + " could not be retrieved" ,e);
			}
			//get contact methods
			try{
				queryCursor = cursors[3];
				while(queryCursor != null && contactId == queryCursor.getInt(queryCursor.getColumnIndex(Contacts.ContactMethods.PERSON_ID)))
				{
					try{	
						Integer cmField;
						int kind = queryCursor.getInt(queryCursor.getColumnIndex(Contacts.ContactMethods.KIND));
						// Postal rows go to parseVItemRecords with the attribute taken from
						// TYPE+200, and every record it returns is added.
						if(kind == Contacts.KIND_POSTAL)
							contact.addAll(parseVItemRecords(objectIdsReverse.get(Integer.valueOf(queryCursor.getInt(queryCursor.getColumnIndex(Contacts.ContactMethods.TYPE)) + 200)).intValue(), queryCursor.getString(queryCursor.getColumnIndex(Contacts.ContactMethods.DATA))));
						else {
							// IM rows take their field from the raw AUX_DATA protocol key, and
							// email rows take theirs from the int kind, which is field 6. Any
							// other kind leaves cmField null, so intValue throws and the row is
							// logged and skipped.
							cmField = kind == Contacts.KIND_IM ? objectIds.get(queryCursor.getString(queryCursor.getColumnIndex(Contacts.ContactMethods.AUX_DATA))) 
									: ((kind == Contacts.KIND_POSTAL || kind == Contacts.KIND_EMAIL) ? objectIds.get( kind) : null);
									contact.add(validateVRecord(new VRecord(
											new IntegerField( cmField.intValue()),
											new IntegerAttribute( kind == Contacts.KIND_IM ? 0 : 
												(kind == Contacts.KIND_POSTAL ? objectIdsReverse.get( queryCursor.getInt( queryCursor.getColumnIndex(Contacts.ContactMethods.TYPE)) + 200).intValue() | 0x20000 : 
															objectIdsReverse.get( queryCursor.getInt( queryCursor.getColumnIndex(Contacts.ContactMethods.TYPE)) + 200).intValue())),
															new BaseValue(queryCursor.getString(queryCursor.getColumnIndex(Contacts.ContactMethods.DATA)))), true));

						}
					}catch(Exception e){	
						AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", 0 + " contact methods info of person_ID " + contactId + " could not be retrieved" ,e);
					}
					finally{
						if(!queryCursor.moveToNext()){
							queryCursor.close();
							queryCursor = null;
							cursors[3] = null;
						}
					}			
				};
			}catch(Exception e){
				AppLog.logFromClassWithThrowable(Level.WARNING, ContentCache.class, "fillVItemContactBody", " None of  contact methods info of person_ID " + contactId + " could not be retrieved" ,e);
			}
			if (contact.isValid()) {
				// The body is wrapped with the provider's person id, which processVItemContact
				// later reads as the local id for updates and deletes.
				return new VItem(contact, contactId);
			} else {
				return ChangeMonitor.emptyItem;
			}
		}catch(Exception e){
			AppLog.logFromClassWithThrowable(Level.SEVERE, ContentCache.class, "fillVItemContactBody", "Unable to retrieve any data" ,e);
			return ChangeMonitor.emptyItem;
		}
	}

	@Override
	public VItem normalizeVItem(VItem vitem) {
		// Recomputes the thumbnail hash from the photo now in the provider. If the contact has no
		// photo, loadPhoto returns null and hashCode throws, so the hash is left unchanged and
		// only a warning is logged; the item is returned either way.
		try{
			VItem.Contact contact =  (VItem.Contact)vitem.getBodyToken();
			int thbHash = loadPhoto(vitem.getLocalID()).hashCode();
			contact.setThumbnailHash(thbHash);
		}catch(Exception e){
			AppLog.logMessage(Level.WARNING, "Unable to update thumbnail hash");
		}
		return vitem;
	}

	@Override
	public Cursor[] queryContacts(ContentResolver cResolver) {		
		// readVItem uses the same rule to decide whether index 4 exists.
		Cursor[] result = initialized ? new Cursor[5] : new Cursor[4];
		// Every table is sorted ascending by person id so readVItem can walk them in step with
		// people. The cursors are returned exactly as queried, without being moved to a row.
		result[0] = cResolver.query(Contacts.People.CONTENT_URI, contactProjection, null, null, Contacts.People._ID + " ASC");
		result[1] = cResolver.query(Contacts.Phones.CONTENT_URI, phoneProjection ,null, null, Contacts.Phones.PERSON_ID + " ASC");
		result[2] = cResolver.query(Contacts.Organizations.CONTENT_URI, organizationProjection, null, null, Contacts.Organizations.PERSON_ID + " ASC");
		result[3] = cResolver.query(Contacts.ContactMethods.CONTENT_URI, contactMethodProjection,null, null, Contacts.ContactMethods.PERSON_ID + " ASC");
		if(initialized) {
			try{
				// A failing PTT query leaves result[4] null, which readVItem treats as a table
				// with no rows.
				result[4] = cResolver.query(PttContract.idenDispatchUri, pttProjection,null, null, "person ASC");
			}catch(Exception e){
				AppLog.logWithThrowable(Level.SEVERE, "Unable to query PTT's", e);
			}
		}
		return result;
	}

	private String loadPhoto(long contactID) {
		// Returns the photo as Base64 text of a JPEG, or null when the person has no photo or any
		// step fails; a failure is logged.
		String res = null;
		InputStream photoDataStream = null;
		try{
			photoDataStream = Contacts.People.openContactPhotoInputStream(appContext.getContentResolver(),
					Uri.withAppendedPath(Contacts.People.CONTENT_URI, Long.toString(contactID)));//this can return null
			if(photoDataStream != null){
				Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
				float scale = 1;
				// The scale is the smaller of the two ratios, so the image fits inside 300x300 and
				// keeps its aspect ratio. For example, 600x400 gives 0.75 and 0.5, so it becomes
				// 300x200; a 200x100 image gives ratios above 1 and is not enlarged.
				float scaleHeight = 300.0f / photo.getHeight();
				float scaleWidth = 300.0f / photo.getWidth();
				scale = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
				if (scale < 1.0f) {
					int scaledWidth = (int) (photo.getWidth() * scale);
					int scaledHeight = (int) (photo.getHeight() * scale);
					photo = Bitmap.createScaledBitmap(photo, scaledWidth, scaledHeight, true);
				}
				ByteArrayOutputStream temp = new ByteArrayOutputStream();
				// JPEG at quality 60. A false return throws here, is caught below, and the method
				// returns null.
				if (!photo.compress(Bitmap.CompressFormat.JPEG, 60, temp))
				{
					throw (new Exception("Unable to compress contact thumbnail"));
				}
				// The starting capacity is 1.375 times the JPEG size, for example 4125 for 3000
				// bytes, just above the 4/3 growth of Base64 (4000). It is only a starting size,
				// and the stream grows if it needs more.
				ByteArrayOutputStream encodedThumbNail = new ByteArrayOutputStream(temp.size()+ (temp.size() >>> 2) + (temp.size() >>> 3));
				Base64Codec.encode(temp.toByteArray(), encodedThumbNail);
				res = encodedThumbNail.toString();
			}
		}catch (Exception e) {
			AppLog.logWithThrowable(Level.SEVERE, "Unable to extract photo", e);
		} 
		finally{
			// The stream is closed on every path, and a failing close is only printed.
			if (photoDataStream != null) {
				try {
					photoDataStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return res;
	}

	@Override
	protected boolean processVItemContact(ContentResolver contentResolver, VItem vitem) throws VItemException {
		if(vitem.getContentType() != DBconstans.ContentType.Contact)
			return false;
		if(vitem.getActionType() == DBconstans.ActionType.Delete){
			Uri contactUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Long.toString(vitem.getLocalID()));
			contentResolver.delete(contactUri, null, null);
			return true;
		}
		ContentValues contactData = new ContentValues();
		Vector<ContentValues> phoneData = new Vector<ContentValues>();
		Vector<ContentValues> organizationData = new Vector<ContentValues>();
		Vector<ContentValues> contactMethodsData = new Vector<ContentValues>();
		Vector<ContentValues> iDenData = new Vector<ContentValues>();


		String thb = null;//suppresed to be read after insertion or updation
		boolean res = false;
		// Both name tokens start empty, so a missing one drops out in joinName instead of becoming
		// text.
		String [] nameToken = new String [] {"",""};

		for (VRecord vItemRecord : (VItem.Contact) vitem.getBodyToken()) {
			IntegerField field;
			IntegerAttribute attribute;
			BaseValue value;
			try{
				vItemRecord = validateVRecord( vItemRecord, false);
				field = (IntegerField) vItemRecord.getField();
				attribute = (IntegerAttribute) vItemRecord.getAttribute();
				value = (BaseValue) vItemRecord.getValue();
			} catch (ClassCastException e) {
				throw (new VItemException("Unable to cast suitable IToken (IField, IAttribute or IValue) for "+ DBconstans.ContentType.Contact.name() +" VRecord fields", e));
			} catch (InvalidPropertiesFormatException e) {
				throw (new VItemException("Unable to validate this record: " + vItemRecord.toString(), e));
			}
			ContentValues imEntry;
			// Field codes match the objectIds codes used when reading. Unknown codes, including
			// the address parts handled after the loop, reach default and are ignored here.
			switch (field.getField()) {
			case 50://company
				ContentValues newRecord = new ContentValues();
				newRecord.put(Contacts.Organizations.COMPANY, value.getToken());
				// The work bit wins over the other bit, and neither gives -1. For example,
				// attribute 0x12 becomes TYPE_WORK with ISPRIMARY 1.
				newRecord.put(Contacts.Organizations.TYPE, 
						(attribute.getAttribute() & 2) == 2 ? 
								Contacts.Organizations.TYPE_WORK :
									(attribute.getAttribute() & 8) == 8 ?
											Contacts.Organizations.TYPE_OTHER:
												-1);
				newRecord.put(Contacts.Organizations.ISPRIMARY, (attribute.getAttribute() & 0x10) == 0x10 ? 1 : 0);
				organizationData.addElement(newRecord);
				break;
			case 6://email
				contactMethodsData.addElement(toContactMethodValues(value, attribute, Contacts.KIND_EMAIL));
				break;
			case 32://first name
				nameToken[0] = value.getToken();
				break;
			case 14://AIM
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				// The protocol is stored in AUX_DATA in the same "pre:" form that readVItem looks
				// up in objectIds.
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_AIM);
				contactMethodsData.addElement(imEntry);
				break;
			case 19://Google Talk
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_GOOGLE_TALK);
				contactMethodsData.addElement(imEntry);
				break;
			case 10://ICQ
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_ICQ);
				contactMethodsData.addElement(imEntry);
				break;
			case 12://Jabber
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_JABBER);
				contactMethodsData.addElement(imEntry);
				break;
			case 13://MSN
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_MSN);
				contactMethodsData.addElement(imEntry);
				break;
			case 17://QQ
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_QQ);
				contactMethodsData.addElement(imEntry);
				break;
			case 18://Skype
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_SKYPE);
				contactMethodsData.addElement(imEntry);
				break;
			case 11://Yahoo
				imEntry = toContactMethodValues(value, attribute, Contacts.KIND_IM);
				imEntry.put(Contacts.ContactMethods.AUX_DATA, "pre:" + Contacts.ContactMethods.PROTOCOL_YAHOO);
				contactMethodsData.addElement(imEntry);
				break;
			case 31://last name
				nameToken[1] = value.getToken();		
				break;
			case 4://notes
				contactData.put(Contacts.People.NOTES, value.getToken());
				break;
			case 7://PTT info
				// PTT records are dropped when initialized is false, matching readVItem, which
				// reads no PTT table in that case.
				if(!ContentCache.initialized){ break;}
				ContentValues iDenData_entree = new ContentValues();
				iDenData_entree.put("iden_number", value.getToken());
				// Only an attribute of exactly 8 gives type 2; any other value, including 8
				// combined with other bits, gives 1.
				iDenData_entree.put("iden_type", attribute.getAttribute() == 8 ? 2 : 1);
						iDenData.addElement(iDenData_entree);
						break;
			case 1://phone number
				ContentValues phoneDataEntree = new ContentValues();
				phoneDataEntree.put(Contacts.Phones.NUMBER, value.getToken());
				// The tests run in this order, so combined bits pick the first match. For example,
				// 0x21 (mobile plus home) becomes TYPE_HOME, 0x42 becomes TYPE_FAX_WORK, and a
				// value with none of these bits gives -1.
				phoneDataEntree.put(Contacts.Phones.TYPE,
						(attribute.getAttribute() & 0x40) == 0x40 && (attribute.getAttribute() & 1) == 1 ? Contacts.Phones.TYPE_FAX_HOME: 
							(attribute.getAttribute() & 0x40) == 0x40 && (attribute.getAttribute() & 2) == 2 ? Contacts.Phones.TYPE_FAX_WORK :
								(attribute.getAttribute() & 1) == 1 ? Contacts.Phones.TYPE_HOME : 
									(attribute.getAttribute() & 0x20) == 0x20 ? Contacts.Phones.TYPE_MOBILE : 
										(attribute.getAttribute() & 2) == 2 ? Contacts.Phones.TYPE_WORK :
											(attribute.getAttribute() & 8) == 8 ? Contacts.Phones.TYPE_OTHER :
												(attribute.getAttribute() & 0x80) == 0x80 ? Contacts.Phones.TYPE_PAGER : -1);
				phoneDataEntree.put(Contacts.Phones.ISPRIMARY, (attribute.getAttribute() & 0x10) == 0x10 ? 1 : 0);
				phoneData.addElement(phoneDataEntree);	
				break;
			case 100://ring tone
				contactData.put(Contacts.People.CUSTOM_RINGTONE, value.getToken());
				break;
			case 99://photo
				// The photo is kept until after the insert or update, because storing it needs the
				// person's local id.
				thb = value.getToken();
				break;
			case 200://send to voicemail
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
				// nothing here catches, so it leaves the method.
				contactData.put(Contacts.People.SEND_TO_VOICEMAIL, Integer.parseInt(value.getToken()));
				break;
			default:
				break;
			}
		}
		// The name is written after the loop so both tokens are known; for example, "Ann" and ""
		// join to "Ann".
		contactData.put(Contacts.People.NAME, joinName(nameToken));
		// Each entry that composeAddressStrings returns becomes one postal contact method: the key
		// is passed through toContactMethodValues as attribute bits, and the value becomes the
		// address text.
		for(Map.Entry<Integer, String> addressData : composeAddressStrings((VItem.Contact)vitem.getBodyToken()).entrySet()){
			contactMethodsData.addElement(toContactMethodValues(new BaseValue(addressData.getValue()), new IntegerAttribute(addressData.getKey()), Contacts.KIND_POSTAL));
		}
		if(vitem.getActionType() == DBconstans.ActionType.Insert)
		{
			// insertContact returns the new person id or -1. setLocalID stores it even when it is
			// -1, and res records whether the insert worked.
			int newPersonUri = insertContact(contentResolver, contactData, phoneData, organizationData, contactMethodsData, iDenData);
			vitem.setLocalID(newPersonUri);
			res = newPersonUri != -1;
		}
		if(vitem.getActionType() == DBconstans.ActionType.Update)
			res = updateContact(contentResolver, vitem.getLocalID(), contactData, phoneData, organizationData, contactMethodsData, iDenData);
		// The photo is written only once the row exists, addressed by the local id; a failure is
		// logged and does not change res.
		if(( thb!= null) && (!thb.equals("")))
		{
			try{
				Contacts.People.setPhotoData(appContext.getContentResolver(),
						Uri.withAppendedPath(Contacts.People.CONTENT_URI, vitem.getLocalID() + ""),
						Base64Codec.decode(thb.toCharArray()));				
			}catch (Exception e) {
				AppLog.logWithThrowable(Level.SEVERE, "Unable to retrieve a photo data", e);
			}
		}
		return res;
	}

	private String joinName(String[] nameToken) {
		// For example, {"Ann", ""} gives "Ann" and {"", "Lee"} gives "Lee".
		return (nameToken[0] + " " + nameToken[1]).trim();
	}

	/**
	 * Updates the person row, then rewrites each child table by deleting its current rows and
	 * inserting the new ones. Returns false when no person row matched, before any child is
	 * touched, or at the first failed insert, by which point earlier tables have already been
	 * rewritten. PTT errors are only logged and do not change the result.
	 */
	private static boolean updateContact(ContentResolver contentResolver, long originalId, ContentValues contactData, Vector<ContentValues> phoneData, Vector<ContentValues> organizationData, Vector<ContentValues> contactMethodsData, Vector<ContentValues> iDenData) {
		Uri contactUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Long.toString(originalId));
		if(contentResolver.update(contactUri, contactData, null, null) == 0)
			return false;
		Cursor cursor;
		// Phones are listed through the person's phones directory and deleted one at a time by _id
		// before the new ones go in.
		cursor = contentResolver.query(Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY), null, null, null, null);
		while(cursor != null && cursor.moveToNext())
		{
			contentResolver.delete(Uri.withAppendedPath(contactUri,  Contacts.People.Phones.CONTENT_DIRECTORY + '/' + cursor.getString(cursor.getColumnIndex(BaseColumns._ID))), null, null);
		}
		if(cursor != null)
			cursor.close();
		for(ContentValues phoneDataEntry : phoneData){
			Uri phoneUri = contentResolver.insert(Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY), phoneDataEntry);
			if(phoneUri == null)
				return false;
		}
		// remove old contact methods
		Cursor c = contentResolver.query(Contacts.ContactMethods.CONTENT_URI, null,"person = " + originalId, null, null);
		int columnIndex = c.getColumnIndex(BaseColumns._ID);
		while(c != null && c.moveToNext()){
			Uri methodUri = Uri.withAppendedPath(Contacts.ContactMethods.CONTENT_URI, c.getString(columnIndex));
			contentResolver.delete(methodUri, null, null);
		}
		if(c != null)
			c.close();
		for(ContentValues contactMethodsEntry : contactMethodsData){
			Uri phoneUri = contentResolver.insert(Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY), contactMethodsEntry);
			if(phoneUri == null)
				return false;
		}

		Uri baseUri = Contacts.Organizations.CONTENT_URI;
		// remove old
		c = contentResolver.query(Uri.withAppendedPath(contactUri,  "organizations"), null, "person = " + originalId, null, null);
		columnIndex = c.getColumnIndex(BaseColumns._ID);
		while(c != null && c.moveToNext()){
			Uri orgUri = Uri.withAppendedPath(baseUri, c.getString(columnIndex));
			contentResolver.delete(orgUri, null, null);
		}	
		if(c != null)
			c.close();
		// add new ones
		for(ContentValues organizationDataEntry : organizationData){
			Uri organizationUri = contactUri;
			Uri orgUri = contentResolver.insert(Uri.withAppendedPath(organizationUri, "organizations"), organizationDataEntry);
			if(orgUri == null)
				return false;
		}

		// The PTT step has its own try, so a failure there is logged and the update still returns
		// true.
		if(initialized)
		{
			try{// process PTT (push-to-talk) field
				cursor = contentResolver.query(Uri.withAppendedPath(contactUri, "idendispatches"), null, "person = " + originalId, null, null);
				columnIndex = cursor.getColumnIndex(BaseColumns._ID);
				while(cursor != null && cursor.moveToNext()){
					Uri idenDispatchUri = Uri.withAppendedPath(PttContract.idenDispatchUri, cursor.getString(columnIndex));
					contentResolver.delete(idenDispatchUri, null, null);
				}	
				if(cursor != null)
					cursor.close();

				for(ContentValues iDenDataEntry : iDenData)
				{
					Uri iDenDispatchUri = contactUri;
					Uri dispatchUri = contentResolver.insert(Uri.withAppendedPath(iDenDispatchUri, "idendispatches"), iDenDataEntry);
					if(dispatchUri == null)
						return false;
				}
			}catch(Exception e){
				AppLog.logFromClassWithThrowable(Level.SEVERE, ContactsItemHandler.class, "UpdateContact", "Unable to process PTT field", e);
			}
		}
		return true;
	}

	private static int insertContact(ContentResolver contentResolver, ContentValues contactData, Vector<ContentValues> phoneData, Vector<ContentValues> organizationData, Vector<ContentValues> contactMethodsData, Vector<ContentValues> iDenData){
		// createPersonInMyContactsGroup inserts the person and also adds it to the My Contacts
		// group; a null URI means nothing was created, and the method returns -1.
		Uri contactUri = Contacts.People.createPersonInMyContactsGroup(contentResolver, contactData);

		if(contactUri == null)
			return -1;
		
		// Children are inserted under the new person's URI. A failed insert returns -1, but the
		// person row and any children already written stay.
		for(ContentValues phoneDataEntry : phoneData){
			Uri phoneUri = contentResolver.insert(Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY), phoneDataEntry);
			if(phoneUri == null)
				return -1;
		}
		for(ContentValues organizationDataEntry : organizationData){
			Uri organizationUri = contactUri;
			Uri phoneUri = contentResolver.insert(Uri.withAppendedPath(organizationUri, "organizations"), organizationDataEntry);
			if(phoneUri == null)
				return -1;
		}
		for(ContentValues contactMethodsDataEntry : contactMethodsData){
			Uri phoneUri = contentResolver.insert(Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY), contactMethodsDataEntry);

			if(phoneUri == null)
				return -1;
		}

		// This loop is not gated on initialized, but iDenData only gets entries when initialized
		// is set.
		for(ContentValues iDenDataEntry : iDenData){
			Uri iDenValuesUri = contactUri;
			Uri phoneUri = contentResolver.insert(Uri.withAppendedPath(iDenValuesUri, "idendispatches"), iDenDataEntry);
			if(phoneUri == null)
				return -1;
		}
		// The id is the last path segment of the new person URI; for example, a URI ending in
		// /people/42 gives 42.
		return Integer.parseInt(contactUri.getLastPathSegment());
	}

	private static ContentValues toContactMethodValues(BaseValue value,
			IntegerAttribute attribute, int methodKind) {
		// The attribute bits are tested in the order home, work, other, so 3 (home plus work)
		// gives TYPE_HOME, and a value with none of them gives -1.
		ContentValues entryData = new ContentValues();
		entryData.put(Contacts.ContactMethods.DATA, value.getToken());
		entryData.put(Contacts.ContactMethods.KIND, methodKind);
		if((attribute.getAttribute() & 1) == 1)
			entryData.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
		else if((attribute.getAttribute() & 2) == 2)
			entryData.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
		else if((attribute.getAttribute() & 8) == 8)
			entryData.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
		else
			entryData.put(Contacts.ContactMethods.TYPE, -1);

		// the primary bit is read, but entries are always stored as non-primary
		int primaryBit = attribute.getAttribute() & 0x10;
		entryData.put(Contacts.ContactMethods.ISPRIMARY, 0);
		return entryData;
	}

	@Override
	protected void writeAttendees(ContentResolver cResolver, VItem.Meeting meeting,
			int localID) throws Exception {
		// Not applicable
		
	}
	
	@Override
	protected void fillMeetingValues(ContentValues eventValues, VItem.Meeting meeting) {
		// Not applicable
		
	}
	
	@Override
	protected void readMeetingRow(Cursor cursor, VItem.Meeting meeting) {
		// Not applicable
		
	}

	@Override
	protected void readAttendees(Cursor cursor, VItem.Meeting meeting, int arrayPosition) {
		// Not applicable
		
	}

	/**
	 * Returns null rather than an empty list, so base-class code calling this gets null for
	 * contacts.
	 */
	@Override
	protected ArrayList<String> getExcludedCalendarIds() {
		// Not applicable
		return null;
	}
	
}
