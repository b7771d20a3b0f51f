/*
 * Holds one root, folder or file entry of a backup snapshot: its ids, size, content and MIME type,
 * modified date, client path and city, plus the transcoded copy's name, size and task states.
 * Entries are built from an XML item element through parse, from integer-coded values through the
 * long public constructor, from an AlbumPhoto, or cloned with copy. hasOriginal decides whether
 * name and size come from the original or from the transcode, in getDisplayName, getDisplaySize
 * and setSize alike. getLocalFile and getTranscodeFile resolve device files from the client path
 * and look for the transcode in the same directory.
 */
package com.galravo.backup.AppData.SnapShot;

import android.text.TextUtils;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.Albums.AlbumPhoto;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.Protocol.request.TaskStatus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnapShotItem2 implements SnapShotEntry, Serializable {
    /**
     * Set once parse reaches the opening item tag; child tags are read only while it is true.
     */
    private boolean parsingItem = false;
    /**
     * One formatter shared by every parse call; lastmod text must be fourteen digits, running from
     * year to second.
     */
    public static SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyyMMddHHmmss");

    public enum ItemType {
        ROOT,
        FOLDER,
        FILE
    }

    /**
     * Cached enum value arrays, indexed by the ordinal numbers that arrive from XML and from the
     * long constructor.
     */
    private static final ItemType[] itemTypes = ItemType.values();
    private static final TaskStatus[] statuses = TaskStatus.values();
	private ItemType type = null;
    private ContentType contentType = null;
    private long size = 0;
    private String name = null;
    private String id = null;
    private String snapshotId = null;
    private String mimeType = null;
    private byte[] checksum = null;
    private Date modified = null;
    private boolean selected = false;
    private String localPath = null; //client path
    private String city = null;
    private boolean hasOriginal = true;
    private String transcodeName = null;
    private long transcodeSize = 0;
    private TaskStatus transcodeStatus,thumbnailStatus;

    {
        // Both task states start as COMPLETE, so an item whose source says nothing about them
        // counts as finished.
        this.transcodeStatus = this.thumbnailStatus = TaskStatus.COMPLETE;
    }

    /**
     * Used only by copy, which fills in the remaining fields itself.
     */
    private SnapShotItem2(String snapshotId, String id, ItemType type, ContentType contentType, long size) {
        super();
        this.snapshotId = snapshotId;
        this.id = id;
        this.type = type;
        this.contentType = contentType;
        this.size = size;
    }

    /**
     * type, thumbnailStatus and transcodeStatus are ordinals; a value outside the enum range
     * throws ArrayIndexOutOfBoundsException.
     */
    public SnapShotItem2(String snapshotId, String id, long size, int type, int contentType, String name, long modified, String localPath,
                       String mimeType,int thumbnailStatus, int transcodeStatus,
                       String transcodeName, long transcodeSize, boolean hasOriginal, String city) {
        super();

        this.snapshotId=snapshotId;
        this.id=id;
        this.size=size;

        this.type = itemTypes[type];
        // A contentType of 0 or below leaves the content type null. So does a code with no match,
        // because firstElement on the empty result throws NoSuchElementException, which is caught.
        if (contentType > 0) {
            ContentType val = null;
            try {
                val = ContentType.getItemContents(contentType).firstElement();
                this.contentType = val;
            } catch (NoSuchElementException e) {
            }
        }

        this.name = name;
        // A modified value of 0 becomes the epoch date, which SnapShotGroups treats as undated.
        this.modified=new Date(modified);
        this.localPath = localPath;
        this.mimeType = mimeType;
        this.thumbnailStatus = statuses[thumbnailStatus];
        this.transcodeStatus = statuses[transcodeStatus];
        this.transcodeName = transcodeName;
        this.transcodeSize = transcodeSize;
        this.hasOriginal = hasOriginal;
        this.city = city;
    }

    public static SnapShotItem2 copy(SnapShotItem2 item){
    // The raw size is copied rather than the display size, so an item without an original keeps
    // its transcode size in transcodeSize.
    SnapShotItem2 newItem = new SnapShotItem2(item.getSnapshotId(), item.getId(), item.getType(), item.getContentType(), item.getSize());
    newItem.setSelected(item.isSelected());
    newItem.name = item.getName();
    newItem.mimeType=item.getMimeType();
    // The Date object is shared with the source, not duplicated.
    newItem.modified=item.getModified();
    newItem.localPath = item.getLocalPath();
    newItem.city = item.getCity();
    newItem.thumbnailStatus = item.getThumbnailStatus();
    newItem.transcodeStatus = item.getTranscodeStatus();
    newItem.transcodeName = item.getTranscodeName();
    newItem.transcodeSize = item.getTranscodeSize();
    newItem.hasOriginal = item.hasOriginal();
    return newItem;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLocalPath() {
        // An empty path is reported as null, so callers need only one check.
        return localPath!=null && !"".equals(localPath) ? localPath : null;
    }

    public String getId() {
        return id;
    }

    public Date getModified() {
        return modified;
    }

    // Returns the local original if it is readable and has the expected size,
    // otherwise the transcoded file next to it if that one matches its size.
    public File getLocalFile() {
        if (getLocalPath() == null) {
            return null;
        }
        File localFile = new File(getLocalPath());
        if (localFile.exists() && localFile.canRead() && localFile.length() == getSize()) {
            return localFile;
        }
        String transcodeName = getTranscodeName();
        if (transcodeName != null) {
            // A path with no directory part has no parent, so no transcode fallback is tried.
            String localDir = localFile.getParent();
            if (localDir != null) {
                File transcodeFile = new File(localDir, transcodeName);
                if (transcodeFile.exists() && transcodeFile.canRead() && transcodeFile.length() == getTranscodeSize()) {
                    return transcodeFile;
                }
            }
        }
        return null;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // Without an original the transcode name is shown, which is null if that name is empty.
        return hasOriginal() ? getName() : getTranscodeName();
    }

    public long getDisplaySize() {
        return hasOriginal() ? getSize() : getTranscodeSize();
    }

    public long getSize() {
        return size;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public TaskStatus getThumbnailStatus() {return thumbnailStatus;}

    public TaskStatus getTranscodeStatus() {
        return transcodeStatus;
    }

    public String getTranscodeName() {
        // Empty and null names both come back as null.
        return TextUtils.isEmpty(transcodeName) ? null : transcodeName;
    }

    /**
     * Unlike getLocalFile, the path is built without checking that the file exists or has the
     * right size.
     */
    public File getTranscodeFile() {
        File transcodeFile = null;
        if (getTranscodeName() != null && getLocalPath() != null) {
            String localDir = new File(getLocalPath()).getParent();
            transcodeFile = localDir != null ? new File(localDir, getTranscodeName()) : null;
        }
        return transcodeFile;
    }

    public long getTranscodeSize() {
        return transcodeSize;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return "ID: " + getId() + " type: " + getType() + " size: " + getSize()+" mimeType: "+getMimeType()+" localPath: "+getLocalPath()+" modified: "+getModified();
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setTranscodeStatus(TaskStatus transcodeStatus) {
        this.transcodeStatus = transcodeStatus;
    }

    public void setTranscodeName(String transcodeName) {
        this.transcodeName = transcodeName;
    }

    public void setTranscodeSize(long transcodeSize) {
        this.transcodeSize = transcodeSize;
    }

    public String getCity() {
        return city;
    }

    public boolean hasOriginal() {
        return hasOriginal;
    }

    protected void setSnapshotId(String snapshotId){
        this.snapshotId=snapshotId;
    }

    /**
     * Writes to the field that getDisplaySize reads, so for an item without an original the
     * original size is left unchanged.
     */
    public void setSize(long size) {
        if (hasOriginal()) {
            this.size=size;
        } else {
            this.transcodeSize = size;
        }
    }

    public void setThumbnailStatus(TaskStatus ts) {
        this.thumbnailStatus = ts;
    }

    public void setHasOriginal(boolean hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    /**
     * Expects the parser to sit on an item start tag and returns with it on the matching end tag;
     * any other starting position throws XmlPullParserException.
     */
    public void parse(XmlPullParser xmlp) throws XmlPullParserException, IOException{
        int eventType = xmlp.getEventType();

        if (eventType==XmlPullParser.START_TAG && "item".equals(xmlp.getName())){

            // The first pass handles the item tag and its attributes; later passes handle the
            // child elements until the closing item tag.
            while (!(eventType==XmlPullParser.END_TAG && "item".equals(xmlp.getName()))){
                if (eventType==XmlPullParser.START_TAG) {
                    if (parsingItem) {
                        if ("id".equals(xmlp.getName())){
                            // nextText leaves the parser on the child's end tag; continue skips
                            // the next() at the bottom, so the loop sees that end tag and then
                            // moves past it.
                            this.id=xmlp.nextText();
                            eventType=xmlp.getEventType();
                            continue;
                        }

                        if ("snapshotid".equals(xmlp.getName())) {
                            this.snapshotId = xmlp.nextText();
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("name".equals(xmlp.getName())) {
                            this.name = xmlp.nextText();
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("lastmod".equals(xmlp.getName())) {
                            // Text that does not match dateFormat is logged, and modified keeps
                            // its previous value, which is null unless set earlier.
                            String strdate = xmlp.nextText();
                            try {
                                this.modified = dateFormat.parse(strdate);
                            } catch (ParseException e) {
                                AppLog.logWithThrowable(Level.WARNING, "Unable to parse item " + this.id + " date [" + strdate + "]", e);
                            }
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("mimetype".equals(xmlp.getName())) {
                            this.mimeType = xmlp.nextText();
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("transcode_size".equals(xmlp.getName())) {
                            // A non-numeric value throws NumberFormatException out of parse.
                            this.transcodeSize = Long.parseLong(xmlp.nextText());
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("transcode_name".equals(xmlp.getName())) {
                            this.transcodeName=xmlp.nextText();
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("clientpath".equals(xmlp.getName())) {
                            this.localPath=xmlp.nextText();
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("transcode".equals(xmlp.getName())) {
                            String str = xmlp.nextText();
                            try {
                                // The text is a TaskStatus ordinal; a non-number or an
                                // out-of-range index is logged and the status keeps its COMPLETE
                                // default.
                                this.transcodeStatus = statuses[Integer.parseInt(str)];
                            } catch (Exception e) {
                                AppLog.logMessage(Level.WARNING, "Unable to parse transcode status of: " + str);
                            }
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("thumbnail".equals(xmlp.getName())) {
                            String str = xmlp.nextText();
                            try {
                                this.thumbnailStatus = statuses[Integer.parseInt(str)];
                            } catch (Exception e) {
                                AppLog.logMessage(Level.WARNING, "Unable to parse thumbnail status of: " + str);
                            }
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("has_original".equals(xmlp.getName())) {
                            String str = "";
                            try {
                                str = xmlp.nextText().trim();
                                // After trimming, only 1 or true in any case mean that an original
                                // exists; any other text, including an empty one, sets it to
                                // false.
                                this.hasOriginal = (str.equalsIgnoreCase("1") || str.equalsIgnoreCase("true"));
                            } catch (Exception e) {
                                AppLog.logMessage(Level.WARNING, "Unable to parse has original status of: " + str);
                            }
                            eventType = xmlp.getEventType();
                            continue;
                        }

                        if ("city".equals(xmlp.getName())) {
                            this.city=xmlp.nextText();
                            eventType = xmlp.getEventType();
                            continue;
                        }

                    }   /*if(parsingItem)*/

                    // The item tag carries size, type and subtype as attributes; type is an
                    // ItemType ordinal and subtype a ContentType code, and a subtype with no match
                    // leaves contentType unchanged.
                    if ("item".equals(xmlp.getName())){
                        parsingItem = true;

                        int count_attr = xmlp.getAttributeCount();
                        for (int i = 0; i < count_attr; i++) {
                            String k = xmlp.getAttributeName(i);
                            String v = xmlp.getAttributeValue(i);

                            if ("size".equals(k)) {
                                this.size = Long.parseLong(v);
                            } else if ("type".equals(k)) {
                                type = itemTypes[Integer.parseInt(v)];
                            } else if ("subtype".equals(k)) {
                                ContentType val = null;
                                try {
                                    val = ContentType.getItemContents(Integer.parseInt(v)).firstElement();
                                    contentType = val;
                                } catch (NoSuchElementException e) {
                                }
                            }
                        }
                    }
                }
                else
                if (eventType==XmlPullParser.END_TAG) {
                    if("item".equals(xmlp.getName())){
                        parsingItem=false;
                    }
                }
                // Child tags that are not listed above end up here, so their content is stepped
                // over and ignored.
                eventType = xmlp.next();
            }
        }
        else
            throw new XmlPullParserException("Event type: "+eventType+" or tag "+xmlp.getName()+" are invalid");
    }

    /**
     * SnapShotList uses this constructor and relies on the parser ending on the item's closing
     * tag.
     */
    public SnapShotItem2(XmlPullParser parser) throws IOException, XmlPullParserException {
        parse(parser);
    }

    /**
     * Only the id, the snapshot id and an image content type are set; size stays 0 and modified
     * null, so SnapShotGroups puts such an item in the undated group.
     */
    public SnapShotItem2(AlbumPhoto albumPhoto){
        this.id = albumPhoto.getId();
        this.snapshotId=albumPhoto.getSnapshotId();
        this.contentType = ContentType.Image_File;
    }
}
