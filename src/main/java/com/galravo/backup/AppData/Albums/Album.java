/*
 * Holds one album's id, name, item count, type, cover photo, hidden flag and user list, filled
 * either from an XML pull parser positioned on an album start tag or from a Parcel. parseXml reads
 * the album's attributes, then walks child events until the matching end tag, handing the photo
 * tag to AlbumPhoto and the users tag to the nested UserList, both of which read from the same
 * parser. writeToParcel and the Parcel constructor must keep the same field order. AlbumType maps
 * the stored integer to an enum, falling back to General for unknown values.
 */
package com.galravo.backup.AppData.Albums;

import android.os.Parcel;
import android.os.Parcelable;

import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotEntry;
import com.galravo.backup.utils.ListUtils;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Album
        implements ListUtils.ListItem, SnapShotEntry, Parcelable
{
    /**
     * Every content type an album can hold; getContentTypeMask ORs their bit values together.
     */
    private static final DBconstans.ContentType[] contentTypes = { DBconstans.ContentType.Image_File };
    public static final Parcelable.Creator<Album> CREATOR = new AlbumCreator();
    private int count;
    /**
     * Starts with null id and snapshot id, so getPhoto() returns an object whose isValid() is
     * false until a photo tag is parsed.
     */
    private AlbumPhoto photo = new AlbumPhoto(null, null);
    private String id;
    private String name;
    private boolean hidden = false;
    /**
     * Stays null when the XML has no users tag; hasUsers() treats null and an empty list alike.
     */
    private Vector<String> users = null;
    /**
     * Kept as General when the XML carries no type attribute.
     */
    private AlbumType type = AlbumType.General;

    public Album(XmlPullParser paramXmlPullParser)
            throws IOException, XmlPullParserException
    {
        parseXml(paramXmlPullParser);
    }

    /**
     * With only Image_File in contentTypes the result equals Image_File.bitWise; adding a type to
     * the array adds its bit, and a repeated type changes nothing because OR is idempotent.
     */
    public static int getContentTypeMask()
    {
        int i = 0;
        for (DBconstans.ContentType localContentType : contentTypes) {
            i |= localContentType.bitWise;
        }
        return i;
    }

    public String getId()
    {
        return this.id;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }

    public int getCount()
    {
        return this.count;
    }

    public String getName()
    {
        return this.name;
    }

    public AlbumPhoto getPhoto()
    {
        return this.photo;
    }

    public AlbumType getType() {
        return this.type;
    }

    public Vector<String> getUsers() {
        return this.users;
    }

    public boolean hasUsers()
    {
        return (this.users != null) && (this.users.size() > 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        // Field order here must match the Parcel constructor exactly; hidden goes out as the byte
        // 1 or 0 and type as its integer value.
        paramParcel.writeString(this.id);
        paramParcel.writeString(this.name);
        paramParcel.writeInt(this.count);
        paramParcel.writeByte((byte)(this.hidden ? 1 : 0));
        paramParcel.writeInt(this.type.getValue());
        paramParcel.writeParcelable(this.photo, paramInt);
    }

    public void setHidden(boolean paramBoolean)
    {
        this.hidden = paramBoolean;
    }

    public void parseXml(XmlPullParser paramXmlPullParser)
            throws XmlPullParserException, IOException
    {
        // Precondition: the parser is on the album START_TAG (event 2); any other event or tag
        // name throws, and on return the parser sits on the matching END_TAG.
        int i = paramXmlPullParser.getEventType();
        if ((i != 2) || (!"album".equals(paramXmlPullParser.getName())))
            throw new XmlPullParserException("Event type: " + i + " or tag " + paramXmlPullParser.getName() + " are invalid");
        for (int j = 0; j < paramXmlPullParser.getAttributeCount(); j++) {
            String str1 = paramXmlPullParser.getAttributeName(j);
            String str2 = paramXmlPullParser.getAttributeValue(j);
            if ("id".equals(str1)) {
                this.id = str2;
            }
            else if ("count".equals(str1)) {
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric count,
                // which propagates out of the parse.
                this.count = Integer.parseInt(str2);
            }
            else if ("type".equals(str1)) {
                // For example type="1" gives Favorites while type="7" keeps General; attributes
                // other than id, count and type are ignored.
                this.type = AlbumType.fromValue(Integer.parseInt(str2), AlbumType.General);
            }
        }
        // The loop starts on the album start tag itself, which matches no child name, then
        // advances with next(); it stops on the album END_TAG (3) and throws on END_DOCUMENT (1),
        // so a truncated document fails instead of looping forever.
        for (i = paramXmlPullParser.getEventType(); ; i = paramXmlPullParser.next()) {
            if ((i == 3) && ("album".equals(paramXmlPullParser.getName())))
                return;
            if (i == 1) {
                throw new XmlPullParserException("END_DOCUMENT event is invalid on parsing album");
            }
            if (i != 2)
                continue;
            // Only start tags reach here: name, photo and users are read, other tags are passed
            // over, and the users branch lets UserList consume events up to its own closing tag.
            String str3 = paramXmlPullParser.getName();
            if ("name".equals(str3)) {
                // nextText() leaves the parser on the name END_TAG, which the next iteration
                // passes over.
                this.name = paramXmlPullParser.nextText();
            }
            else if ("photo".equals(str3)) {
                // AlbumPhoto reads only attributes and leaves the parser on the photo start tag.
                this.photo = new AlbumPhoto(paramXmlPullParser);
            }
            else if ("users".equals(str3))
                this.users = new Album.UserList(paramXmlPullParser, "users").getUsers();
        }
    }

    protected Album(Parcel paramParcel)
    {
        // Reads fields in the order writeToParcel wrote them; a byte other than 1 reads as not
        // hidden, and an unknown type integer becomes General.
        this.id = paramParcel.readString();
        this.name = paramParcel.readString();
        this.count = paramParcel.readInt();
        this.hidden = (paramParcel.readByte() == 1);
        this.type = AlbumType.fromValue(paramParcel.readInt(), AlbumType.General);
        this.photo = ((AlbumPhoto)paramParcel.readParcelable(AlbumPhoto.class.getClassLoader()));
    }

    /**
     * Each constant carries the integer used in the XML type attribute and in parcels.
     */
    public static enum AlbumType
    {
        General(0), Favorites(1);

        private final int val;

        private AlbumType(int paramInt)
        {
            this.val = paramInt;
        }

        /**
         * Linear scan over values(); returns paramAlbumType when no constant's value equals
         * paramInt.
         */
        public static AlbumType fromValue(int paramInt, AlbumType paramAlbumType)
        {
            AlbumType[] arrayOfAlbumType = values();
            int i = arrayOfAlbumType.length;
            for (int j = 0; j < i; j++) {
                AlbumType localAlbumType = arrayOfAlbumType[j];
                if (localAlbumType.val == paramInt)
                    return localAlbumType;
            }
            return paramAlbumType;
        }

        public int getValue() {
            return this.val;
        }
    }

    /**
     * Collects the text of each user child inside a list element whose tag name the caller
     * supplies.
     */
    public static class UserList
            implements SnapShotEntry
    {
        String listTag;
        private final String userTag = "user";
        private Vector<String> users = new Vector();

        public UserList(XmlPullParser paramXmlPullParser, String paramString)
                throws IOException, XmlPullParserException
        {
            this.listTag = paramString;
            parseUsers(paramXmlPullParser);
        }

        public void parseUsers(XmlPullParser paramXmlPullParser) throws XmlPullParserException, IOException {
            int i = paramXmlPullParser.getEventType();
            // Precondition: the parser is on the START_TAG named listTag; otherwise it throws.
            if ((i != 2) || (!this.listTag.equals(paramXmlPullParser.getName())))
                throw new XmlPullParserException("Event type: " + i + " or tag " + paramXmlPullParser.getName() + " are invalid");
            // Runs until the END_TAG of listTag and throws on END_DOCUMENT; repeated user values
            // are all kept, and a list with no user tags yields an empty vector rather than null.
            for (i = paramXmlPullParser.getEventType(); ; i = paramXmlPullParser.next()) {
                if ((i == 3) && (this.listTag.equals(paramXmlPullParser.getName())))
                    return;
                if (i == 1) {
                    throw new XmlPullParserException("END_DOCUMENT event is invalid on parsing items of " + this.listTag);
                }
                if ((i == 2) && ("user".equals(paramXmlPullParser.getName())))
                    this.users.add(paramXmlPullParser.nextText());
            }
        }

        public Vector<String> getUsers() {
            return this.users;
        }
    }
}
