/*
 * Holds an album cover's id and snapshot id, built from two strings, from a Parcel, or from the
 * attributes of a photo start tag. parseXml reads only attributes and never advances the parser,
 * so the caller walking the surrounding XML stays in charge of moving past the photo element.
 * isValid() requires both ids to be non-empty.
 */
package com.galravo.backup.AppData.Albums;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galravo.backup.AppData.SnapShot.SnapShotEntry;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlbumPhoto
        implements SnapShotEntry, Serializable, Parcelable
{
    public static final Parcelable.Creator<AlbumPhoto> CREATOR = new AlbumPhotoCreator();
    private String id;
    private String snapshotId;

    public AlbumPhoto(String paramString1, String paramString2)
    {
        this.id = paramString1;
        this.snapshotId = paramString2;
    }

    public void parseXml(XmlPullParser paramXmlPullParser)
            throws XmlPullParserException, IOException
    {
        // Precondition: the parser sits on a photo START_TAG; otherwise it throws. Attributes
        // other than id and snapshotid are ignored, and an absent one leaves its field unchanged,
        // which is null when reached through the parser constructor.
        int i = paramXmlPullParser.getEventType();
        if ((i != 2) || (!"photo".equals(paramXmlPullParser.getName())))
            throw new XmlPullParserException("Event type: " + i + " or tag " + paramXmlPullParser.getName() + " are invalid");
        for (int j = 0; j < paramXmlPullParser.getAttributeCount(); j++) {
            String str1 = paramXmlPullParser.getAttributeName(j);
            String str2 = paramXmlPullParser.getAttributeValue(j);
            if ("id".equals(str1)) {
                this.id = str2;
            }
            else if ("snapshotid".equals(str1))
                this.snapshotId = str2;
        }
    }

    public String getId()
    {
        return this.id;
    }

    public String getSnapshotId() {
        return this.snapshotId;
    }

    public boolean isValid()
    {
        // TextUtils.isEmpty treats null and the empty string alike, so a photo with either value
        // missing is invalid.
        return (!TextUtils.isEmpty(this.snapshotId)) && (!TextUtils.isEmpty(this.id));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        // Writes id before snapshotId; the Parcel constructor reads them back in that order.
        paramParcel.writeString(this.id);
        paramParcel.writeString(this.snapshotId);
    }

    protected AlbumPhoto(Parcel paramParcel)
    {
        this.id = paramParcel.readString();
        this.snapshotId = paramParcel.readString();
    }

    public AlbumPhoto(XmlPullParser paramXmlPullParser)
            throws IOException, XmlPullParserException
    {
        parseXml(paramXmlPullParser);
    }
}
