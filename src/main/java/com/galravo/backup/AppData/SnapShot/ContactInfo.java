/*
 * Reads one contact element of a snapshot XML stream into its id attribute and element text, and
 * writes both to Parcels. The parser must start on the contact start tag.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactInfo implements SnapShotEntry, Serializable, Parcelable {
	private String id;
	private String text;

	public ContactInfo(XmlPullParser parser) throws IOException, XmlPullParserException {
		parse(parser);
	}

	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.getEventType();

		// Any other position or tag throws, naming the event type and tag.
		if (event == XmlPullParser.START_TAG && "contact".equals(parser.getName())) {
			
			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);
				// Only the id attribute is kept; any others are ignored.
				if ("id".equals(attrName)) {
					id = attrValue;
				}
			}

			// nextText consumes the element text and leaves the parser on the end tag of contact.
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
	public String toString() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads id then text, matching this order.
		dest.writeString(this.id);
		dest.writeString(this.text);
	}

	protected ContactInfo(Parcel in) {
		this.id = in.readString();
		this.text = in.readString();
	}

	public static final Parcelable.Creator<ContactInfo> CREATOR = new ContactInfoCreator();

	public String getId() {
		return id;
	}
}
