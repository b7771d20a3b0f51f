/*
 * Defines the bit-flag enums and integer tables that describe backup data: which item kinds a
 * profile covers, what was done to an item, sync and operation codes, and how media files map to
 * categories and extensions. PimType masks are built by OR-ing ContentType bits, and MediaType
 * links each media ContentType to the MimeType entries of the same category. MimeType lookups go
 * from a category plus an extension, or from a "category/extension" string, to one constant.
 * Attributes and Fields check a candidate value by reading their own public int constants through
 * reflection, so a constant added there is picked up by validate with no other change.
 */
package com.galravo.backup.AppData;

import com.pelephone.cloud.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Static constants: PIM types, content types, actions, MIME types, fields and attributes.
 */
public final class DBconstans {

    /**
     * Pairs an id (bitWise) with the set of ContentType bits that id gives access to. PIM's mask
     * works out to 0x3F, Contact through Email. PIM_MEDIA adds the three single media bits, giving
     * 0x1FF.
     */
    public enum PimType {
        NDF(0, 0),
        PIM(0x01,
                (ContentType.Contact.getBitWise()
                        | ContentType.Meeting.getBitWise()
                        | ContentType.Task.getBitWise()
                        | ContentType.SMS.getBitWise()
                        | ContentType.MMS.getBitWise()
                        | ContentType.Email.getBitWise()
                        | ContentType.SMS.getBitWise())),
        PIM_MEDIA(0x02,
                (ContentType.Contact.getBitWise()
                        | ContentType.Meeting.getBitWise()
                        | ContentType.Task.getBitWise()
                        | ContentType.SMS.getBitWise()
                        | ContentType.MMS.getBitWise()
                        | ContentType.Email.getBitWise()
                        | ContentType.Audio_File.getBitWise()
                        | ContentType.Image_File.getBitWise()
                        | ContentType.Video_File.getBitWise())),
        /**
         * PIM_ALL's id is Integer.MIN_VALUE, the sign bit alone, and its mask -1 has every bit
         * set, so it covers any ContentType combination.
         */
        PIM_ALL((0x00 | Integer.MIN_VALUE),
                (-1));

        public final int bitWise;
        public final int accessibleMask;

        PimType(int bitWise, int accessMask) {
            this.bitWise = bitWise;
            this.accessibleMask = accessMask;
        }

        /**
         * Matches the id, not the mask: getById(2) gives PIM_MEDIA and getById(0) gives NDF, while
         * an id such as 3 gives null.
         */
        public static PimType getById(int id) {
            for (PimType e : values()) {
                if (e.bitWise == id) return e;
            }
            return null;
        }
    }

    /**
     * Each constant carries its flag bit, a shift value, a sort weight, and the string and
     * drawable resource ids used to show it. Single types own one bit each, from 0x01 to 0x100.
     * File (0x1C0) is the union of the three media bits and Messages (0x38) is the union of SMS,
     * MMS and Email, so both composites overlap single types.
     */
    public enum ContentType {
        Contact(0x00000001, 56, 1, R.string.Contacts, R.string.Report_Contacts, R.string.Report_Contacts_NP, R.drawable.ico_contacts, R.drawable.ico_contacts_disabled),
        Meeting(0x00000002, 52, 2, R.string.Calendar, R.string.Report_CalendarItems, R.string.Report_CalendarItems_NP, R.drawable.ico_calendar, R.drawable.ico_calendar_disabled),
        Task(0x00000004, 48, 3, R.string.Calendar, R.string.Report_Tasks, R.string.Report_Tasks_NP, R.drawable.ico_calendar, R.drawable.ico_calendar_disabled),
        SMS(0x00000008, 44, 4, R.string.SMS, R.string.Report_SMSs, R.string.Report_SMSs_NP, R.drawable.ico_sms, R.drawable.ico_sms_disabled),
        MMS(0x00000010, 40, 5, R.string.MMS, R.string.Report_MMSs, R.string.Report_MMSs_NP, R.drawable.ico_mms, R.drawable.ico_mms_disabled),
        Email(0x00000020, 36, 6, R.string.Email, R.string.Report_Emails, R.string.Report_Emails_NP, R.drawable.ico_blank_48x48, R.drawable.ico_blank_48x48),
        Image_File(0x00000040, 32, 7, R.string.Image_files, R.string.Report_Image_Files, R.string.Report_Image_Files_NP, R.drawable.ico_media, R.drawable.ico_media_disabled),
        Audio_File(0x00000080, 28, 9, R.string.Audio_files, R.string.Report_Audio_Files, R.string.Report_Audio_Files_NP, R.drawable.ico_audio, R.drawable.ico_audio),
        Video_File(0x00000100, 24, 8, R.string.Video_files, R.string.Report_Video_Files, R.string.Report_Video_Files_NP, R.drawable.ico_media, R.drawable.ico_media_disabled),
        File(0x000001C0, 32, 10, R.string.Files, R.string.Report_Media_Files, R.string.Report_Media_Files_NP, R.drawable.ico_media, R.drawable.ico_media_disabled),
        Messages(SMS.bitWise | MMS.bitWise | Email.bitWise, SMS.shifts, 11, R.string.MMS, R.string.Report_Messages, R.string.Report_Messages_NP, R.drawable.ico_mms, R.drawable.ico_mms_disabled);

        public final int bitWise;
        public final int imageRId;
        public final int strRId;
        public final int reportStrId;
        public final int reportNPStrId;
        public final int disabledImageRId;
        /**
         * shifts steps down by 4 from Contact's 56 to Video_File's 24; File reuses Image_File's 32
         * and Messages reuses SMS's 44.
         */
        public int shifts = 0;
        /**
         * orderWeight runs from 1 to 11 but does not follow declaration order: Video_File has 8
         * and Audio_File has 9.
         */
        public int orderWeight = 0;

        private ContentType(int bitWise, int shifts, int orderWeight, int strRId, int reportStr, int nonProfileStr, int image, int disabledImage) {
            this.orderWeight = orderWeight;
            this.bitWise = bitWise;
            this.imageRId = image;
            this.reportNPStrId = nonProfileStr;
            this.shifts = shifts;
            this.reportStrId = reportStr;
            this.strRId = strRId;
            this.disabledImageRId = disabledImage;
        }

        /**
         * ORs every constant's bit, composites included; since the composites add no new bits, the
         * result is 0x1FF.
         */
        public static int getBitMask() {
            int bitMask = 0x00;
            for (ContentType ct : values()) {
                bitMask |= ct.bitWise;
            }
            return bitMask;
        }

        public int getBitWise() {
            return bitWise;
        }

        /**
         * Needs an exact value match, so a composite value resolves too: 0x1C0 gives File and 0x38
         * gives Messages, while a mixed value such as 0x48 gives null.
         */
        public static ContentType getContentType(int bitMask) {
            for (ContentType e : values()) {
                if (bitMask == e.bitWise) return e;
            }
            return null;
        }

        /**
         * Converting profile content types to vector
         *
         * @param contentTypes profile content types
         * @return profile contents
         */
        public static Vector<ContentType> getItemContents(int contentTypes) {
            // Same as the two-argument form with validate true, so File and Messages are included
            // whenever all their bits are present.
            return ContentType.getItemContents(contentTypes, true);
        }

        /**
         * Lists only the nine single-bit types and leaves out File and Messages; Audio_File comes
         * before Video_File here, although orderWeight orders them the other way.
         */
        public static ContentType[] getProfileContentTypes() {
            ContentType[] cts = new ContentType[9];
            {
                cts[0] = Contact;
                cts[1] = Meeting;
                cts[2] = Task;
                cts[3] = SMS;
                cts[4] = MMS;
                cts[5] = Email;
                cts[6] = Image_File;
                cts[7] = Audio_File;
                cts[8] = Video_File;
            }
            return cts;
        }

        /**
         * Converting profile content types to vector
         *
         * @param contentTypes profile content types
         * @param validate when false, types covering all file bits are left out
         * @return profile contents
         */
        public static Vector<ContentType> getItemContents(int contentTypes, boolean validate) {
            Vector<ContentType> contents = new Vector<ContentType>(1);
            // Results keep declaration order. With contentTypes 0x1C8 and validate true, the
            // result is SMS, Image_File, Audio_File, Video_File and File; validate false drops
            // File, the only constant holding all of 0x1C0. Messages needs all of 0x38, so it is
            // absent either way.
            for (ContentType ct : ContentType.values()) {
                // Inside this enum the name File means the ContentType constant, not java.io.File,
                // because a variable name takes precedence over a type name here.
                if (validate
                        || ((ct.getBitWise() & File.getBitWise()) != File.getBitWise())) {
                    // A type matches only when every one of its bits is set in contentTypes; a
                    // partial overlap is not enough.
                    if ((ct.getBitWise() & contentTypes) == ct.getBitWise()) {
                        contents.addElement(ct);
                    }
                }
            }
            return contents;
        }

        /**
         * Holds only the three single media types; File is not in it.
         */
        public final static ContentType[] mediaContentTypes = new ContentType[]{Audio_File, Image_File, Video_File};

        /**
         * Compares by identity against mediaContentTypes, so File and null both return false.
         */
        public static boolean isMediaContentType(ContentType t) {
            for (ContentType tt : mediaContentTypes) {
                if (tt == t) return true;
            }
            return false;
        }
    }

    /**
     * Represents Pim item actions
     */
    public static enum ActionType {
        Selected(0x08),
        Insert(0x04),
        Update(0x02),
        Delete(0x01);

        public final long bitWise;

        private ActionType(long bitWise) {
            this.bitWise = bitWise;
        }

        public long getBitWise() {
            return bitWise;
        }

        /**
         * ORs the four single-bit actions into 0x0F.
         */
        public static long getBitMask() {
            long bitMask = 0x00;
            for (ActionType ct : values()) {
                bitMask |= ct.bitWise;
            }
            return bitMask;
        }

        /**
         * Returns the profile action types
         *
         * @return profile action types
         */
        public static ActionType[] getProfileContentTypes() {
            // Returns all four actions in declaration order, Selected first.
            ActionType[] cts = new ActionType[4];
            {
                cts[0] = Selected;
                cts[1] = Insert;
                cts[2] = Update;
                cts[3] = Delete;
            }
            return cts;
        }
    }

    /**
     * Represents synchronisation direction type
     */
    public static enum SyncDirection {
        /**
         * not defined mark
         */
        NOT_DEFINED(0x00),

        /**
         * STM, MTS and SYNC_TWO_WAY all include bit 0x08, so these values are whole codes rather
         * than independent flags.
         */
        STM(0x0C),

        MTS(0x0A),

        /**
         * two way synchronization
         */
        SYNC_TWO_WAY(0x09);

        public final long bitWise;


        SyncDirection(long dir) {
            this.bitWise = dir;
        }

        /**
         * The OR of the four codes is 0x0F, the low four bits.
         */
        public static long getBitMask() {
            long bitMask = 0;
            for (SyncDirection dir : values()) {
                bitMask |= dir.bitWise;
            }
            return bitMask;
        }
    }

    public static enum OpType {
        /**
         * AUTO is 0x04 and MANUAL is 0x08, held as longs; getBitMask gives 0x0C.
         */
        AUTO(0x01l << 2),
        MANUAL(0x01l << 3);

        /**
         * shifts is 60 (0x3c); BackupActionType copies the same value.
         */
        public final static int shifts = 0x3c;
        public final long bitWise;

        OpType(long bit) {
            this.bitWise = bit;
        }

        public static long getBitMask() {
            long bitMask = 0x00;
            for (OpType dir : values()) {
                bitMask |= dir.bitWise;
            }
            return bitMask;
        }
    }

    /**
     * Backup and MediaBackup share 0x01, while Restore, MediaRestore and CloudDownload share 0x02,
     * so a bit value alone does not tell them apart; getBitMask gives 0x03.
     */
    public static enum BackupActionType {
        Backup(0x01),
        Restore(0x02),
        MediaBackup(0x01),
        MediaRestore(0x02),
        CloudDownload(0x02);

        public final static int shifts = OpType.shifts;
        public final long bitWise;

        BackupActionType(long bit) {
            this.bitWise = bit;
        }

        public static long getBitMask() {
            long bitMask = 0x00;
            for (BackupActionType dir : values()) {
                bitMask |= dir.bitWise;
            }
            return bitMask;
        }

        /**
         * Returns the profile backup action types
         *
         * @return profile backup action types
         */
        public static BackupActionType[] getProfileContentTypes() {
            // Only Backup and Restore are returned; the media and download variants are left out.
            BackupActionType[] cts = new BackupActionType[2];
            {
                cts[0] = Backup;
                cts[1] = Restore;
            }
            return cts;
        }
    }

    /**
     * Links each media category to one ContentType; NOT_SUPPORTED is tied to the composite File.
     */
    public static enum MediaType {

        NOT_SUPPORTED(ContentType.File),
        audio(ContentType.Audio_File),
        image(ContentType.Image_File),
        video(ContentType.Video_File);

        final ContentType associatedCType;

        MediaType(ContentType associatedCType) {
            this.associatedCType = associatedCType;
        }

        /**
         * Matches by identity in declaration order. File matches NOT_SUPPORTED itself, and any
         * non-media type such as SMS, or null, falls through to the same NOT_SUPPORTED result.
         */
        public static MediaType getMediaType(ContentType fileType) {
            for (MediaType mit : values()) {
                if (mit.associatedCType == fileType)
                    return mit;
            }
            return NOT_SUPPORTED;
        }


    }

    /**
     * Each constant is a media category plus an extension, all lowercase except NOT_SUPPORTED's
     * NONE. 3gpp, 3gpp2 and 3gp appear under both audio and video, so an extension alone can match
     * two constants; the category check in getMimeTypeByExtension and getValueOf picks one.
     */
    public static enum MimeType {

        NOT_SUPPORTED(MediaType.NOT_SUPPORTED, "NONE"), // default

        a_3gpp(MediaType.audio, "3gpp"),
        a_3gpp2(MediaType.audio, "3gpp2"),
        a_m4a(MediaType.audio, "m4a"),
        a_3gp(MediaType.audio, "3gp"),
        a_3ga(MediaType.audio, "3ga"),
        a_mp3(MediaType.audio, "mp3"),
        a_mid(MediaType.audio, "mid"),
        a_xmf(MediaType.audio, "xmf"),
        a_rtttl(MediaType.audio, "rtttl"),
        a_rtx(MediaType.audio, "rtx"),
        a_ota(MediaType.audio, "ota"),
        a_imy(MediaType.audio, "imy"),
        a_ogg(MediaType.audio, "ogg"),
        a_wav(MediaType.audio, "wav"),
        a_mpeg(MediaType.audio, "mpeg"),
        a_amr(MediaType.audio, "amr"),
        a_aac(MediaType.audio, "aac"),
        a_wma(MediaType.audio, "wma"),
        a_midi(MediaType.audio, "midi"),
        a_flac(MediaType.audio, "flac"),

        i_jpeg(MediaType.image, "jpeg"),
        i_pjpeg(MediaType.image, "pjpeg"),
        i_jpg(MediaType.image, "jpg"),
        i_gif(MediaType.image, "gif"),
        i_png(MediaType.image, "png"),
        i_bmp(MediaType.image, "bmp"),
        i_tif(MediaType.image, "tif"),
        i_tiff(MediaType.image, "tiff"),

        v_3gpp(MediaType.video, "3gpp"),
        v_3gpp2(MediaType.video, "3gpp2"),
        v_3gp(MediaType.video, "3gp"),
        v_m4v(MediaType.video, "m4v"),
        v_mp4(MediaType.video, "mp4"),
        v_avi(MediaType.video, "avi"),
        v_wmv(MediaType.video, "wmv"),
        v_mkv(MediaType.video, "mkv"),
        v_mov(MediaType.video, "mov");


        /**
         * Here File is java.io.File, since MimeType lies outside ContentType's scope. The filter
         * accepts a name whose extension is in the table under any category.
         */
        public static final FileFilter MIMEfileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Directories always pass, whatever their name.
                if (file.isDirectory()) return true;
                String fnm = file.getName();
                // The text after the last dot must equal an extension, ignoring case. For
                // example, photo.jpg, photo.JPG and a.b.jpg all pass.
                int idx = fnm.lastIndexOf(".");
                // Rejects names with no dot or ending in a dot, such as README or photo., before
                // any table lookup.
                if (idx != -1 && idx < fnm.length() - 1) {
                    String ext = fnm.substring(idx + 1);
                    for (MimeType t : values()) {
                        if (t.getExtension().compareToIgnoreCase(ext) == 0) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };

        private final MediaType mediaType;
        private final String strExtension;

        MimeType(MediaType type, String strExtension) {
            this.mediaType = type;
            this.strExtension = strExtension;
        }

        public String getExtension() {
            return strExtension;
        }

        public MediaType getType() {
            return this.mediaType;
        }

        /**
         * Gives category/extension: i_jpg prints image/jpg and v_3gpp prints video/3gpp.
         * getValueOf parses this form back to the same constant.
         */
        public String toString() {
            return getType().name() + "/" + strExtension;
        }

        /**
         * The category check comes first, so (audio, "3GPP") gives a_3gpp and (video, "3gpp")
         * gives v_3gpp. An extension not listed for that category gives null, whereas getValueOf
         * falls back to NOT_SUPPORTED.
         */
        public static MimeType getMimeTypeByExtension(MediaType mt, String ext) {
            for (MimeType mit : values()) {
                if (mit.getType() != mt) continue;
                if (mit.getExtension().compareToIgnoreCase(ext) == 0)
                    return mit;
            }
            return null;
        }

        /**
         * Routes through MediaType.getMediaType, so a non-media ContentType can only match
         * NOT_SUPPORTED's NONE; (SMS, "jpg") returns null.
         */
        public static MimeType getMimeTypeByExtension(DBconstans.ContentType cType, String ext) {
            return getMimeTypeByExtension(MediaType.getMediaType(cType), ext);
        }

        /**
         * Translate string to MimeType object
         *
         * @param strMimeType MIME type string
         * @return Corresponding mime type
         */
        public static MimeType getValueOf(String strMimeType) {
            MimeType mimeType = NOT_SUPPORTED;
            if (strMimeType != null) {
                // Exactly two parts are required: "video/MP4" gives v_mp4, while "image" or
                // "image/a/b" stays NOT_SUPPORTED.
                String[] mimeTypeData = strMimeType.split("/");
                if (mimeTypeData.length == 2) {
                    MediaType mediaType;
                    try {
                        // MediaType.valueOf is case-sensitive and throws IllegalArgumentException
                        // for an unknown name such as "Image"; the empty catch leaves
                        // NOT_SUPPORTED. The extension part is matched ignoring case.
                        mediaType = MediaType.valueOf(mimeTypeData[0]);
                        if (mediaType != null) {
                            for (MimeType mt : MimeType.values()) {
                                if ((mediaType.equals(mt.getType()))
                                        && (mimeTypeData[1].equalsIgnoreCase(mt.strExtension))) {
                                    mimeType = mt;
                                    break;
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
            return mimeType;
        }

        public static boolean isValidExtension(String fullCanonicalFileName) {
            if (fullCanonicalFileName != null) {
                // Only the name is lowered, so only lowercase table entries can match and NONE
                // never does. No dot is needed: song.MP3 and mymp3 both pass, because only the
                // ending is checked.
                fullCanonicalFileName = fullCanonicalFileName.toLowerCase();
                for (MimeType mt : MimeType.values()) {
                    if (fullCanonicalFileName.endsWith(mt.getExtension())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Different accounts Attributes
     */
    public static final class Attributes {

        public static final int NONE = 0x00000000;
        // basic common attributes
        public static final int HOME = 0x00000001; //2^^0
        public static final int WORK = 0x00000002; //2^^1
        public static final int WORK2 = 0x00000004; //2^^2
        public static final int OTHER = 0x00000008; //2^^3
        public static final int PRIMARY = 0x00000010; //2^^4

        public static final int MOBILE = 0x00000020; //2^^5
        public static final int FAX = 0x00000040; //2^^6		
        public static final int PAGER = 0x00000080; //2^^7
        public static final int SMS = 0x00000400; //2^^10
        public static final int PREFFERED = 0x00000800; //2^^11
        public static final int ASSISTANT = 0x00000100; //2^^8
        //addresses related
        public static final int AUTO = 0x00000200;
        public static final int COUNTRY = 0x00001000;
        public static final int LOCALITY = 0x00002000;
        public static final int REGION = 0x00004000;
        public static final int CITY = 0x00008000;
        public static final int STREET = 0x00010000;
        public static final int POSTAL_CODE = 0x00020000;
        public static final int EXTRA_ADDRESS = 0x00040000;
        public static final int PO_BOX = 0x00080000;
        // connection related
        public static final int CAR = 0x00100000;
        public static final int RADIO = 0x00200000;
        public static final int VOICE = 0x00400000;
        public static final int INTERNET = 0x00800000;
        public static final int VIDEO = 0x01000000;
        public static final int IPHONE = 0x2000000;
        public static final int CALLBACK = 0x04000000; //26
        public static final int TELEX = 0x08000000; //27
        public static final int TTY_TDD = 0x10000000;//28
        public static final int MMS = 0x20000000;//29
        public static final int ISDN = 0x40000000;//30

        /**
         * ORs every public int constant of this class, found by reflection. Every bit from 0
         * through 30 is defined, so the union is 0x7FFFFFFF. Any non-negative value passes, such
         * as HOME|MOBILE (0x21), while a negative value such as -1 has bit 31 outside the union
         * and fails.
         */
        public static boolean validate(int attribute) {
            try {
                int attrTemp = 0;
                for (int i = 0; i < Attributes.class.getFields().length; i++) {
                    // getInt(null) works because the fields are static, and the instance argument
                    // is ignored.
                    attrTemp |= Attributes.class.getFields()[i].getInt(null);
                }
                if ((attrTemp & attribute) == attribute) {
                    return true;
                } else {
                    // Throwing here sends a mismatch to the catch below, so it is logged as a
                    // warning just like a reflection failure, and false is returned.
                    throw new Exception("Value is not part of attribute itemBitwise set");
                }
            } catch (Exception e) {
                AppLog.logFromClassWithThrowable(Level.WARNING, Attributes.class, "validate()", "Unable to validate Attribute value", e);
            }
            return false;
        }
    }
    /**
     * Different accounts Fields
     */
    public static final class Fields {
        public static final int UNDEF = 0;

        // contact related
        public static final int PHONE = 1;
        public static final int EMAIL = 6;
        public static final int WEB_SITE = 5;
        public static final int NOTE = 4;
        public static final int ADDRESS = 20;
        public static final int IM_AIM = 14;
        public static final int IM_ICQ = 10;
        public static final int IM_MSN = 13;
        public static final int IM_YAHOO = 11;
        public static final int IM_JABBER = 12;
        public static final int IM_SKYPE = 18;
        public static final int IM_GOOGLE_TALK = 19;
        public static final int IM_QQ = 17;
        public static final int PTT = 7;
        // name related
        public static final int DISPLAY_NAME = 30;
        public static final int GIVEN_NAME = 31;
        public static final int MIDDLE_NAME = 41;
        public static final int FAMILY_NAME = 32;
        public static final int NIK_NAME = 33;
        public static final int BIRTHDAY = 34;
        public static final int SUFFIX_NAME = 36;
        public static final int PREFIX_NAME = 37;
        public static final int ASSISTANT_NAME = 39;
        public static final int CHILDREN_NAME = 40;
        public static final int FATHER_NAME = 44;
        public static final int SISTER_NAME = 46;
        public static final int MOTHER_NAME = 45;
        public static final int BROTHER_NAME = 47;
        public static final int FRIEND_NAME = 48;
        public static final int PARENT_NAME = 49;
        public static final int COMPANY = 50;
        public static final int SPOUSE_NAME = 53;
        public static final int ANNIVERSARY = 54;
        public static final int MANAGER_NAME = 58;
        public static final int PARTNER_NAME = 59;
        public static final int GROUP_ID = 60;

        // ringtones, photo thumbnail
        public static final int RINGTONE = 100;
        public static final int PHOTO_THUMBNAIL = 99;

        // additional android parameters
        public static final int ACCOUNT_TYPE = 201;
        public static final int ACCOUNT_NAME = 202;
        public static final int CONTACT_EVENT = 203;
        public static final int INCOMING_CALLS = 200;


        public static final int USER_DEFINED1 = 300;
        public static final int USER_DEFINED2 = 301;
        public static final int USER_DEFINED3 = 302;
        public static final int USER_DEFINED4 = 303;

        // extra phone items
        public static final int PhoneCALLBACK = 120;
        public static final int PhoneTELEX = 121;
        public static final int PhoneTTY_TDD = 122;
        public static final int PhoneMMS = 123;
        public static final int PhoneISDN = 124;

        /**
         * Succeeds when fieldToken equals any public int constant here, found by reflection. The
         * values are sparse, so validate(6) is true (EMAIL) and validate(0) is true (UNDEF), but
         * validate(2) is false.
         */
        public static boolean validate(int fieldToken) {
            int def = -1;
            try {
                int tested = def;
                for (int i = 0; i < Fields.class.getFields().length; i++) {
                    // The def argument is ignored because each field is static; any reflection
                    // failure ends in the empty catch and a false result.
                    tested = Fields.class.getFields()[i].getInt(def);
                    if (tested == fieldToken) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Meeting field constants
     */
    public static final class MeetingFields {
        public final static int SUBJECT = 1;
        public final static int LOCATION = 2;
        public final static int START_DATE = 3;
        public final static int END_DATE = 4;
        public final static int TIME_ZONE = 8;
        public final static int IS_RECURRENT = 9;
        public final static int DESCRIPTION = 10;
        public final static int CATEGORIES = 11;
        public final static int CLASSIFICATION = 12;
        public final static int PRIORITY = 13;
        public final static int CREATION_DATE = 15;
        public final static int REMINDER_TYPE_DEFAULT = 16;
        public final static int REMINDER_TYPE_AUDIO = 17;
        public final static int REMINDER_TYPE_EMAIL = 18;
        public final static int REMINDER_TYPE_PROCEDURE = 19;
        public final static int BODY = 20;
        public final static int ALL_DAY_EVENT = 21;
        public final static int ATTENDEES = 21;
    }

    public static final class MeetingAttributes {
        public final static int REMINDER_RUN_TIME = 1;
        public final static int REMINDER_SNOOZE_TIME = 2;
        public final static int REMINDER_REPEAT_COUNT = 3;
        public final static int REMINDER_EXTRA_INFO = 4;
        public final static int REMINDER_PARAMS = 5;
        public final static int ATTENDEES_REQUIRED = 6;
        public final static int ATTENDEES_OPTIONAL = 7;
    }
}
