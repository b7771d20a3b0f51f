/*
 * Reads one account element of a snapshot XML stream into a type, a phone flag, a count and its
 * text, and carries these fields across Android Parcels. The parser must already be positioned on
 * the account start tag. parse reads the attributes first and then the element text. Equality and
 * hashCode use type, phone and text only.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

import com.galravo.backup.utils.BackupUtils;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactAccount implements SnapShotEntry, Serializable, Parcelable {
	private String type;
	private boolean phone;
	private int count = 0;
	private String text;

	public ContactAccount(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parse(parser);
	}

	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		int event = parser.getEventType();

		// Any other position or tag throws, with the event type and tag name in the message.
		if (event == XmlPullParser.START_TAG && "account".equals(parser.getName())) {
			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);

				if("type".equals(attrName)){
					type = attrValue;
				} else if("isphone".equals(attrName)){
					// phone is true only when the parsed value equals 1. For example, isphone="1"
					// gives true and isphone="2" gives false.
					phone = BackupUtils.parseIntOrDefault(attrValue, 0) == 1;
				} else if("count".equals(attrName)){
					count = BackupUtils.parseIntOrDefault(attrValue, 0);
				}
			}

			// nextText reads the element's text and leaves the parser on the matching end tag, so
			// the caller resumes after this element.
			text = parser.nextText();

		} else {
			throw new XmlPullParserException("Event type: " + event + " or tag "
					+ parser.getName() + " are invalid");
		}
	}

	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ContactAccount))
			return false;

		ContactAccount that = (ContactAccount) o;

		// count takes no part in equality or hashing. Two accounts differing only in count are
		// therefore equal.
		if (phone != that.phone)
			return false;
		if (type != null ? !type.equals(that.type) : that.type != null)
			return false;
		return text != null ? text.equals(that.text) : that.text == null;

	}

	@Override
	public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (phone ? 1 : 0);
		result = 31 * result + (text != null ? text.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeByte(this.phone ? (byte) 1 : (byte) 0);
		dest.writeInt(this.count);
		dest.writeString(this.text);
	}

	protected ContactAccount(Parcel in) {
		this.type = in.readString();
		// Any non-zero byte becomes true, mirroring the 1 or 0 written in writeToParcel.
		this.phone = in.readByte() != 0;
		this.count = in.readInt();
		this.text = in.readString();
	}

	public static final Parcelable.Creator<ContactAccount> CREATOR = new ContactAccountCreator();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
