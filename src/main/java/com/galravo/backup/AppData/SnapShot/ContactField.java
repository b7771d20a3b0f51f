/*
 * Reads one field element of a snapshot XML stream into its id, pim and attr attributes plus the
 * text of its caption and value children. The parser must start on the field start tag and is left
 * on the matching end tag. Parcels carry all five strings in a fixed order.
 */
package com.galravo.backup.AppData.SnapShot;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactField implements SnapShotEntry, Serializable, Parcelable {
	private String id;
	private String pim;
	private String attr;
	private String caption;
	private String value;

	public ContactField(XmlPullParser parser) throws IOException, XmlPullParserException {
		parse(parser);
	}

	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.getEventType();

		// Any other position or tag throws, naming the event type and tag.
		if(event == XmlPullParser.START_TAG && "field".equals(parser.getName())){

			for (int i = 0; i < parser.getAttributeCount(); ++i) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);

				if("id".equals(attrName)){
					id = attrValue;
				} else if("pim".equals(attrName)){
					pim = attrValue;
				} else if("attr".equals(attrName)){
					attr = attrValue;
				}
			}

			// Steps through events until the end tag named field. Only caption and value children
			// are read; other children are passed over. Reaching END_DOCUMENT first throws.
			do{
				event = parser.next();
				if(event == XmlPullParser.END_DOCUMENT)
					throw new XmlPullParserException("END_DOCUMENT event is invalid on parsing snapshot");
				if(event == XmlPullParser.START_TAG){
					String tagName = parser.getName();
					if("caption".equals(tagName)){
						// nextText leaves the parser on the end tag of caption. That tag is not
						// named field, so the loop goes on to the next event.
						caption =  parser.nextText();
					} else if("value".equals(tagName)){
						value = parser.nextText();
					}
				}
			}while (event != XmlPullParser.END_TAG || !"field".equals(parser.getName()));

		} else {
			throw new XmlPullParserException("Event type: " + event + " or tag " + parser.getName() + " are invalid");
		}
	}

	public String getCaption() {
		return caption;
	}

	public String getPim() {
		return pim;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "ContactField{" +
				"mID='" + id + '\'' +
				", mPIM='" + pim + '\'' +
				", mAttribute='" + attr + '\'' +
				", mCaption='" + caption + '\'' +
				", mValue='" + value + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.pim);
		dest.writeString(this.attr);
		dest.writeString(this.caption);
		dest.writeString(this.value);
	}

	protected ContactField(Parcel in) {
		this.id = in.readString();
		this.pim = in.readString();
		this.attr = in.readString();
		this.caption = in.readString();
		this.value = in.readString();
	}

	public static final Parcelable.Creator<ContactField> CREATOR = new ContactFieldCreator();
}
