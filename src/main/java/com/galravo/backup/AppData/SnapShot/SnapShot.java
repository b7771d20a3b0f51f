/*
 * Represents one backup snapshot, built by parsing a snapshot XML element, by create() for a bare
 * typed root, or by unparceling. Type, id, name and modification date come from the XML. The extra
 * string is set only through setExtra and is carried only through the Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;

import java.io.IOException;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("WeakerAccess")
public class SnapShot implements SnapShotEntry, Parcelable {

	public static final Creator<SnapShot> CREATOR = new SnapShotCreator();

	/**
	 * The XML type attribute and the parcel both store an ordinal, so entries must not be
	 * reordered. The RESERVED entries fill ordinals 0, 2, 3 and 4 and use the unknown-type
	 * resources.
	 */
	public enum SnapShotType {

		RESERVED0(R.string.My_Cloud_SnapItem_Type_Unknown, R.string.My_Cloud_SnapItem_Type_Unknown_sub, R.drawable.ico_file, R.string.My_Cloud_SnapItem_Type_Unknown_empty), 
		MOBILE(R.string.My_Cloud_SnapItem_Type_MOBILE, R.string.My_Cloud_SnapItem_Type_MOBILE_sub, R.drawable.ico_cloud_mobile, R.string.My_Cloud_SnapItem_Type_MOBILE_empty),
		RESERVED1(R.string.My_Cloud_SnapItem_Type_Unknown, R.string.My_Cloud_SnapItem_Type_Unknown_sub, R.drawable.ico_file, R.string.My_Cloud_SnapItem_Type_Unknown_empty),
		RESERVED2(R.string.My_Cloud_SnapItem_Type_Unknown, R.string.My_Cloud_SnapItem_Type_Unknown_sub, R.drawable.ico_file, R.string.My_Cloud_SnapItem_Type_Unknown_empty),
		RESERVED3(R.string.My_Cloud_SnapItem_Type_Unknown, R.string.My_Cloud_SnapItem_Type_Unknown_sub, R.drawable.ico_file, R.string.My_Cloud_SnapItem_Type_Unknown_empty),
		PC(R.string.My_Cloud_SnapItem_Type_PC, R.string.My_Cloud_SnapItem_Type_PC_sub, R.drawable.ico_cloud_pc, R.string.My_Cloud_SnapItem_Type_PC_empty),
		WEB_UPLOAD(R.string.My_Cloud_SnapItem_Type_WEB, R.string.My_Cloud_SnapItem_Type_WEB_sub, R.drawable.ico_cloud_web, R.string.My_Cloud_SnapItem_Type_WEB_empty);


		public final int resourceTypeId;
		public final int resourceSubTypeId;
		public final int iconResourceId;
		public final int resourceIsEmpty;


		SnapShotType(int pResourceId, int pResourceSubTypeId, int pIconResourceId, int pResourceIsEmpty)
		{
			resourceTypeId = pResourceId;
			resourceSubTypeId = pResourceSubTypeId;
			iconResourceId = pIconResourceId;
			resourceIsEmpty = pResourceIsEmpty;

		}
	}

	private SnapShotType mType = null;
	private String mID = null;
	private String mName = null;
	private long mModificationDate = 0;
	private String mExtra = null;

	public SnapShot(XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		super();
		parseXml(xpp);
	}
	
	
	public static SnapShot create(SnapShotType type)
	{
		// Gets id "0", so isRoot() is true, along with an empty name and date 0.
		return new SnapShot(type, null, null, 0);
	}
	
	/**
	 * Only PC, MOBILE and WEB_UPLOAD qualify; the reserved types and null give false.
	 */
	public static boolean isTransferable(SnapShotType type)
	{ 
		if (type != null) {
			switch (type) {
			case PC:
				return true;

			case MOBILE:
				return true;
				
			case WEB_UPLOAD:
				return true;
			}
		}
		return false;
	}


	public long getModificationDate() {
		return mModificationDate;
	}


	public String getName() {
		return mName;
	}


	public SnapShotType getType() {
		return mType;
	}

	
	public boolean isRoot() {
		return "0".equals(mID);
	}


	@Override
	public String toString() {
		// Null id and name print as empty strings, and mExtra is left out.
		return "SnapShot{" +
				"mType=" + mType +
				", mID='" + (mID == null ? "" : mID) + '\'' +
				", mName='" + (mName == null ? "" : mName) + '\'' +
				", mModificationDate=" + mModificationDate +
				'}';
	}

	
	@Override 
	public int describeContents() {
		return 0;
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		// -1 encodes a null type, and the Parcel constructor maps any negative value back to null.
		dest.writeInt(mType == null ? -1 : mType.ordinal());
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeLong(mModificationDate);
		dest.writeString(mExtra);
	}

	
	public String getExtra() {
		return mExtra;
	}

	public String getSnapshotId() {
		return mID;
	}


	public void setExtra(String extra) {
		mExtra = extra;
	}


	/**
	 * Expects the parser on the snapshot start tag and returns at the first snapshot end tag. The
	 * first pass of the loop reads the start tag's attributes. Every later TEXT event overwrites
	 * mName, so the name is the last text seen before the end tag.
	 */
	public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		if (eventType != XmlPullParser.START_TAG || !"snapshot".equals(parser.getName())) {
			throw new XmlPullParserException("Event type: " + eventType + " or tag " + parser.getName() + " are invalid");
		}
		
		while (eventType != XmlPullParser.END_TAG || !"snapshot".equals(parser.getName())) {
			if (eventType == XmlPullParser.END_DOCUMENT) 
				throw new XmlPullParserException("END_DOCUMENT event is invalid on parsing snapshot");
			
			if (eventType == XmlPullParser.START_TAG && "snapshot".equals(parser.getName())) {
				for (int index = 0; index < parser.getAttributeCount(); ++index) {
					String attributeName = parser.getAttributeName(index);
					String attributeValue = parser.getAttributeValue(index);

					// type must be a decimal ordinal of SnapShotType, 0 to 6. A date, when
					// present, is parsed as a long; a bad value is only logged and leaves the
					// earlier date in place.
					if ("id".equals(attributeName)) 
						mID = attributeValue;
					else if ("type".equals(attributeName)) 
						mType = SnapShotType.values()[Integer.parseInt(attributeValue)];
					else if ("date".equals(attributeName)) 
						try {
							if (!TextUtils.isEmpty(attributeValue))
								mModificationDate =  Long.parseLong(attributeValue);
						} catch (Exception ex) {
							AppLog.logWithThrowable(Level.WARNING, "Unable to parse date " + attributeValue, ex);
						}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				mName = parser.getText();
			}
			eventType = parser.next();
		}
	}


	/**
	 * Null id and name become "0" and "", so isRoot and toString later see defined values.
	 */
	private
	SnapShot(SnapShotType type, String id, String name, long modificationDate)
	{
		mType = type;
		mID = (id == null) ? "0" : id;
		mName = (name == null) ? "" : name;
		mModificationDate = modificationDate;
	}


	protected
	SnapShot(Parcel in)
	{
		int tmpType = in.readInt();
		// Mirrors writeToParcel in order: int type ordinal, id, name, date, extra.
		mType = tmpType >= 0 ? SnapShotType.values()[tmpType] : null;
		mID = in.readString();
		mName = in.readString();
		mModificationDate = in.readLong();
		mExtra = in.readString();
	}
}
