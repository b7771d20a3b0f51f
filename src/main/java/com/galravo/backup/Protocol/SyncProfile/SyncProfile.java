/*
 * Keeps a grid of ProfileItem objects, with rows indexed by BackupActionType ordinal and columns
 * by ContentType ordinal. It converts that grid to and from packed 64-bit masks, XML and JSON.
 * Most lookups first pass through alignBackupActionType, so MediaBackup reads and writes the
 * Backup row. In a packed mask each content type has a 4-bit nibble at its shifts offset, and the
 * action and operation type bits sit from bit 60 upward. getRawItemStates and getRawSyncStates
 * build these masks; composeProfile and setProfileStates read them back. The grid must be filled
 * by setAllProfiles, a compose method, the initEmpty constructor or XDeSerialize before any getter
 * that dereferences its items.
 */
package com.galravo.backup.Protocol.SyncProfile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.DBconstans.OpType;
import com.galravo.backup.AppData.DBconstans.PimType;
import com.galravo.backup.AppData.DBconstans.SyncDirection;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.utils.BackupUtils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SyncProfile implements Serializable {
    /**
     * These two static arrays fix the grid's dimensions and the order in which every loop below
     * visits rows and columns.
     */
    private final static DBconstans.ContentType[] contentTypes = DBconstans.ContentType.getProfileContentTypes();
    private static final DBconstans.BackupActionType[] syncActions = DBconstans.BackupActionType.getProfileContentTypes();

    /**
     * Array.newInstance creates a ProfileItem[syncActions.length][contentTypes.length] grid whose
     * slots all start as null; indexing by ordinal() relies on each ordinal used being below these
     * lengths.
     */
    private ProfileItem[][] profileItems = (ProfileItem[][]) Array.newInstance(ProfileItem.class, syncActions.length, contentTypes.length);
    private DBconstans.OpType operationType = DBconstans.OpType.MANUAL;

    private DBconstans.PimType pimType = DBconstans.PimType.PIM_ALL;


    public static String XmlTAG = "profile";
    /**
     * ~Selected sets every bit except Selected's, and ORing Insert, Update and Delete keeps those
     * bits on; both entries hold the same value.
     */
    public static long[] defaultItemState = new long[]{
            ~ActionType.Selected.bitWise
            | ActionType.Insert.bitWise
            | ActionType.Update.bitWise
            | ActionType.Delete.bitWise
            ,
            ~ActionType.Selected.bitWise
            | ActionType.Insert.bitWise
            | ActionType.Update.bitWise
            | ActionType.Delete.bitWise
    };

    public static SyncDirection defaultSyncDirection = SyncDirection.SYNC_TWO_WAY;


    private int selectedItemsBitMask;

    /**
     * Marks an item as restricted when its content type's bit is absent from the pim type's
     * accessibleMask, and does this for every row, so every slot must be non-null; e.g. a mask
     * without the Contact bit restricts the Contact item in each row.
     */
    public void setPimType(DBconstans.PimType pimType) {
        for (DBconstans.BackupActionType backupActionType : syncActions) {
            for (ContentType type : contentTypes) {
                profileItems[backupActionType.ordinal()][type.ordinal()].setPimRestricted((type.bitWise & pimType.accessibleMask) == 0);
            }
        }
        this.pimType = pimType;
    }

    public DBconstans.PimType getPimType() {
        return pimType;
    }

    /**
     * File has no stored item of its own: this builds a fresh ProfileItem from the Image, Audio
     * and Video items, so changes made to that result never reach the grid.
     */
    public ProfileItem getProfileItem(ContentType contentType, BackupActionType action) {
        BackupActionType normalizedAction = alignBackupActionType(action);
        if (contentType == ContentType.File) {
            try {
                // Each subtype's raw states sit at its own shifts offset, so shifting each one
                // right by that offset brings all three nibbles to the low bits, and the OR turns
                // on an action if any subtype has it; e.g. Image 0b1000 and Audio 0b0010 give
                // 0b1010.
                long contentTypeItemStates =
                        (profileItems[normalizedAction.ordinal()][ContentType.Image_File.ordinal()].getRawItemStates() >>> ContentType.Image_File.shifts
                                | (profileItems[normalizedAction.ordinal()][ContentType.Audio_File.ordinal()].getRawItemStates() >>> ContentType.Audio_File.shifts))
                                | (profileItems[normalizedAction.ordinal()][ContentType.Video_File.ordinal()].getRawItemStates() >>> ContentType.Video_File.shifts)
                        ;
                // The composed File item always gets a two-way direction, whatever the subtypes
                // store.
                return new ProfileItem(contentTypeItemStates, SyncDirection.SYNC_TWO_WAY.bitWise, ContentType.File);
            } catch (ProfileException pEx) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to compose File profile", pEx);
            }
            // On a ProfileException the error is logged and null is returned, so callers asking
            // for File must handle null.
            return null;
        }
        return profileItems[normalizedAction.ordinal()][contentType.ordinal()];
    }

    /**
     * Leaves every grid slot null and the operation type MANUAL; the compose methods fill the grid
     * right after calling this.
     */
    private SyncProfile() {
    }

    /**
     * With initEmpty false the grid stays all null; with true each slot gets a zeroed item with
     * direction NOT_DEFINED.
     */
    protected SyncProfile(boolean initEmpty) {
        if (!initEmpty)
            return;
        for (BackupActionType backupActionType : syncActions) {
            for (ContentType type : contentTypes) {
                profileItems[backupActionType.ordinal()][type.ordinal()] = new ProfileItem(type, 0L, SyncDirection.NOT_DEFINED);
            }
        }
    }

    /**
     * Sets only the operation type, so the grid is still all null afterwards.
     */
    protected SyncProfile(DBconstans.OpType opType) {
        this();
        setOperationType(opType);
    }

    public SyncProfile(HashMap<ContentType, ProfileItem>[] items) {
        setAllProfiles(items);
    }

    public SyncProfile(HashMap<ContentType, ProfileItem>[] items, DBconstans.OpType opType) {
        setAllProfiles(items);
        setOperationType(opType);
    }

    /**
     * For Backup the selection is copied to the Restore row; any other type writes its selection
     * back onto its own aligned row, which leaves it unchanged (MediaBackup reads and writes
     * Backup).
     */
    public void duplicateSelectionList(BackupActionType fromType) {

        setSelectionFlags(fromType == BackupActionType.Backup ? BackupActionType.Restore : fromType, getRawSelectedItems(fromType));

    }

    /**
     * Takes each content type's nibble out of the packed mask and hands it to that item's
     * andItemStates, e.g. a type with shifts 8 receives bits 8 to 11.
     */
    public void andProfileStates(long profileStates, BackupActionType forBackupType) {
        forBackupType = alignBackupActionType(forBackupType);
        for (ContentType contentType : contentTypes) {
            profileItems[forBackupType.ordinal()][contentType.ordinal()].andItemStates((profileStates >> (contentType.shifts)) & 0x000000000000000FL);
        }
    }

    /**
     * Null slots are skipped, so this works on a partly filled grid.
     */
    public Vector<ProfileItem> getEnabledItems(BackupActionType actionType) {
        actionType = alignBackupActionType(actionType);
        Vector<ProfileItem> items = new Vector<ProfileItem>(contentTypes.length);
        for (ProfileItem pi : profileItems[actionType.ordinal()]) {
            if (pi != null && pi.isEnabled())
                items.addElement(pi);
        }
        return items;
    }

    public Vector<ProfileItem> getVisibleItems(BackupActionType actionType) {
        return getVisibleItems(actionType, false);
    }

    /**
     * Builds the list from the visible, non-null items of the aligned row and orders it by
     * priority.
     */
    public Vector<ProfileItem> getVisibleItems(BackupActionType actionType, boolean excludeSyncFile) {
        actionType = alignBackupActionType(actionType);
        Vector<ProfileItem> items = new Vector<ProfileItem>(contentTypes.length);
        for (ProfileItem pi : profileItems[actionType.ordinal()]) {
            if (pi != null && pi.isVisible()) {
                // When excludeSyncFile is true, items whose content type shares any bit with File,
                // as hasAnyFlag tests it, are dropped.
                if(!excludeSyncFile || !BackupUtils.hasAnyFlag(ContentType.File.bitWise, pi.getContentType().bitWise))
                    items.addElement(pi);
            }
        }
        // ascending by priority, null items count as priority 0
        Collections.sort(items, new Comparator<ProfileItem>() {
            @Override
            public int compare(ProfileItem lhs, ProfileItem rhs) {
                int i = lhs == null?0:lhs.getPriority();
                int i1 = rhs == null?0:rhs.getPriority();
                // Collections.sort is stable, so items of equal priority keep their column order.
                return (i > i1) ? 1 : (i == i1 ? 0 : -1);
            }
        });
        return items;
    }


    /**
     * Unlike the filtered getters, this keeps null slots, so callers may receive null elements.
     */
    public Vector<ProfileItem> getAllItems(BackupActionType actionType) {
        actionType = alignBackupActionType(actionType);
        Vector<ProfileItem> items = new Vector<ProfileItem>(contentTypes.length);
        for (ProfileItem pi : profileItems[actionType.ordinal()]) {
            items.addElement(pi);
        }
        return items;
    }

    /**
     * No null check: every slot of the aligned row must be filled, or this throws
     * NullPointerException.
     */
    public Vector<ProfileItem> getSelectedItems(BackupActionType actionType) {

        actionType = alignBackupActionType(actionType);
        Vector<ProfileItem> items = new Vector<ProfileItem>(contentTypes.length);
        for (ProfileItem pi : profileItems[actionType.ordinal()]) {
            if (pi.isSelected())
                items.addElement(pi);
        }
        return items;
    }

    /**
     * The row is not aligned, so MediaBackup reads its own ordinal's row. The flag picks between
     * the raw Selected item state and isSelected(), which may not agree.
     */
    public int getSelectedItemsBitMask(BackupActionType actionType, boolean bitMaskItemState) {
        int bitMask = 0;
        int actionTypeOrdinal = actionType.ordinal();
        for (int i = 0; i < contentTypes.length; i++) {
            bitMask |= (bitMaskItemState ? (profileItems[actionTypeOrdinal][i].isItemStateOn(ActionType.Selected) ? contentTypes[i].bitWise : 0) : (profileItems[actionTypeOrdinal][i].isSelected() ? contentTypes[i].bitWise : 0));
        }
        return bitMask;
    }

    public void setSelectionFlags(BackupActionType actionType, int selectionFlags) {

        actionType = alignBackupActionType(actionType);
        for (int i = 0; i < contentTypes.length; i++) {
            // A type is selected only when all of its bits are present in the flags; for a type
            // with bitWise 0x6 and flags 0x2 it is deselected here, while setRawSelectedItems,
            // which needs any bit, would select it.
            profileItems[actionType.ordinal()][i].setSelected((contentTypes[i].bitWise & selectionFlags) == contentTypes[i].bitWise);
        }
    }

    /**
     * Needs only one shared bit per type, and does not align the action, unlike setSelectionFlags.
     */
    public void setRawSelectedItems(BackupActionType actionType, int selectionFlags) {
        for (ProfileItem contentItem : profileItems[actionType.ordinal()]) {
            contentItem.setSelected((contentItem.contentType.bitWise & selectionFlags) != 0);
        }
    }

    public void setRawPimAvailableItems(BackupActionType actionType, int mask) {
        for (ProfileItem contentItem : profileItems[actionType.ordinal()]) {
            // An item stays unrestricted only when all of its type's bits are in the mask.
            contentItem.setPimRestricted((contentItem.getContentType().bitWise & mask) != contentItem.getContentType().bitWise);
        }
    }

    /**
     * Rebuilds the flag word by ORing each selected item's type bits, so for single-bit types it
     * gives back what setSelectionFlags received.
     */
    public int getRawSelectedItems(BackupActionType actionType) {
        actionType = alignBackupActionType(actionType);
        int selectionFlags = 0;
        for (ProfileItem pi : profileItems[actionType.ordinal()]) {
            selectionFlags |= pi.isSelected() ? pi.contentType.bitWise : 0;
        }
        return selectionFlags;
    }

    /**
     * The row is not aligned here; the result ORs the type bits of every item that isValidForSync
     * reports true for.
     */
    public int getRawSyncValidItems(BackupActionType actionType) {
        int syncValidFlags = 0;
        for (ProfileItem pi : profileItems[actionType.ordinal()]) {
            syncValidFlags |= pi.isValidForSync() ? pi.contentType.bitWise : 0;
        }
        return syncValidFlags;
    }

    public long getRawSyncStates(BackupActionType forBackupType) throws ProfileException {

        // Shift binds tighter than OR, so both bitWise values land at bit 60 and up; the header
        // uses the unaligned type, so MediaBackup's own bits are recorded even though the Backup
        // row's items are read.
        long profileStates = forBackupType.bitWise << 60 | operationType.bitWise << 60;
        forBackupType = alignBackupActionType(forBackupType);
        for (ContentType contentType : contentTypes) {
            // Each item's raw direction already sits at its type's offset, so a plain OR packs all
            // nibbles without overlap.
            profileStates |= profileItems[forBackupType.ordinal()][contentType.ordinal()].getRawSyncDirection();
        }
        return profileStates;
    }

    public long getRawItemStates(BackupActionType forBackupType) throws ProfileException {

        long profileStates = forBackupType.bitWise << 60 | operationType.bitWise << 60;
        forBackupType = alignBackupActionType(forBackupType);

        // Remembers the content type being read, so a null slot can be named in the exception.
        ContentType prevContentType = null;
        try {
            for (ContentType contentType : contentTypes) {
                prevContentType = contentType;
                profileStates |= profileItems[forBackupType.ordinal()][contentType.ordinal()].getRawItemStates();
            }
        } catch (NullPointerException e) {
            // Rethrows with the row and column of the empty slot; the original exception is not
            // attached.
            throw new NullPointerException("ProfileName item BackupActionType=" + forBackupType + " ContentType=" + prevContentType
                    + " is NULL");
        }
        return profileStates;
    }

    public static void XSerialize(SyncProfile syncProfile, XmlSerializer serializer) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Fills inProf, or a zeroed profile when inProf is null, from the parser's current 'profile'
     * element. Every exception, such as an unknown enum name or a contentType before any
     * contentSet, is logged and the partly filled profile is returned. Values the XML does not
     * mention keep what the profile already held.
     */
    public static SyncProfile XDeSerialize(SyncProfile inProf, XmlPullParser parser) {
        SyncProfile prf;
        if (inProf == null) {
            prf = new SyncProfile(true);
        } else
            prf = inProf;
        try {
            BackupActionType lastBat = null;
            ContentType lastCt = null;
            boolean isDefaultSelector = false;
            if (parser.getEventType() != XmlPullParser.START_TAG && !parser.getName().equals("profile"))
                throw new Exception("Parser must be placed on 'profile' tag");

            // A PimType attribute goes through setPimType, which touches every slot; a null inProf
            // already has a filled grid at this point.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                if (parser.getAttributeName(i).equals("OpType"))
                    prf.setOperationType(OpType.valueOf(parser.getAttributeValue(i)));
                else if (parser.getAttributeName(i).equals("PimType"))
                    prf.setPimType(PimType.valueOf(parser.getAttributeValue(i)));
            }

            // nextTag skips whitespace and throws on other text, which ends the parse through the
            // catch below.
            int n = parser.nextTag();
            while (!(n == XmlPullParser.END_TAG && parser.getName().equals("profile"))) {
                if (n == XmlPullParser.START_TAG && parser.getName().equals("contentSet")) {
                    // Attributes that follow are applied to this row until the next contentSet; a
                    // missing attribute gives null, and valueOf then throws.
                    lastBat = BackupActionType.valueOf(parser.getAttributeValue(null, "BackupActionType"));
                } else if (n == XmlPullParser.START_TAG && parser.getName().equals("contentType")) {
                    // Attributes are read in document order, so typeName has to come before the
                    // others, because it sets isDefaultSelector and lastCt that they use.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("typeName")) {
                            // DEFAULT matches in any case and leaves lastCt as it was; any other
                            // name must match a ContentType constant exactly.
                            isDefaultSelector = parser.getAttributeValue(i).equalsIgnoreCase("DEFAULT");
                            if (!isDefaultSelector)
                                lastCt = Enum.valueOf(ContentType.class, parser.getAttributeValue(i));
                        } else if (parser.getAttributeName(i).equals("SyncDirection")) {
                            if (isDefaultSelector) {
                                for (int j = 0; j < contentTypes.length; j++) {
                                    // The int overload reads the grid column directly, so DEFAULT
                                    // never goes through the composed File item of
                                    // getProfileItem(ContentType, ...).
                                    prf.getProfileItem(j, lastBat).setDirection(Enum.valueOf(SyncDirection.class, parser.getAttributeValue(i)));
                                }
                            } else
                                prf.getProfileItem(lastCt, lastBat).setDirection(Enum.valueOf(SyncDirection.class, parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("isEnabled")) {
                            if (isDefaultSelector) {
                                for (int j = 0; j < contentTypes.length; j++) {
                                    prf.getProfileItem(j, lastBat).setEnabled(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                }
                            } else
                                prf.getProfileItem(lastCt, lastBat).setEnabled(Boolean.parseBoolean(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("userInteractionEnabled")) {
                            if (isDefaultSelector) {
                                for (int j = 0; j < contentTypes.length; j++) {
                                    prf.getProfileItem(j, lastBat).setUserInteraction(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                }
                            } else
                                prf.getProfileItem(lastCt, lastBat).setUserInteraction(Boolean.parseBoolean(parser.getAttributeValue(i)));
                        } else if (parser.getAttributeName(i).equals("priority")) {
                            if (isDefaultSelector) {
                                for (int j = 0; j < contentTypes.length; j++) {
                                    prf.getProfileItem(j, lastBat).setPriority(Integer.parseInt(parser.getAttributeValue(i)));
                                }
                            } else
                                prf.getProfileItem(lastCt, lastBat).setPriority(Integer.parseInt(parser.getAttributeValue(i)));
                        }  else {

                            try {
                                // Any other attribute name is treated as an ActionType constant;
                                // valueOf throws IllegalArgumentException for names that are not
                                // one, and the attribute is logged and skipped.
                                ActionType lastAt = Enum.valueOf(ActionType.class, parser.getAttributeName(i));
                                if (isDefaultSelector) {
                                    for (int j = 0; j < contentTypes.length; j++) {
                                        prf.getProfileItem(j, lastBat).setItemState(lastAt, Boolean.parseBoolean(parser.getAttributeValue(i)));
                                    }
                                } else
                                    prf.getProfileItem(lastCt, lastBat).setItemState(lastAt, Boolean.parseBoolean(parser.getAttributeValue(i)));
                            } catch (IllegalArgumentException e) {
                                AppLog.logFromClass(Level.WARNING, SyncProfile.class, "XDeSerialize", "not recognized attribute name [" + parser.getAttributeName(i) + "] of tag 'contentType'");
                            }

                        }
                    }
                }
                n = parser.nextTag();
            }
        } catch (Exception e) {
            AppLog.logFromClassWithThrowable(Level.SEVERE, SyncProfile.class, "XDeSerialize", "Unable to DeSerialize", e);
        }
        return prf;
    }

    /**
     * Rebuilds one row from the two packed masks and takes every other row from fromProfile, which
     * must be non-null and filled. Those other rows share the same ProfileItem objects with
     * fromProfile and are not copied.
     */
    public static SyncProfile composeProfile(long profileStateBitMask, long syncProfileBitMask, SyncProfile fromProfile) throws ProfileException {
        SyncProfile recoveredProfile = new SyncProfile();
        // Cleared so the check after the OpType loop can tell whether any operation type matched.
        recoveredProfile.operationType = null;

        // Only header bits present in both masks are trusted when working out the action and
        // operation types.
        long tmpStateMask = profileStateBitMask & syncProfileBitMask;
        // Arithmetic shift; the action and operation masks below keep only their own bits of the
        // result.
        long tmp = tmpStateMask >> 60;
        long actionTypeBitMask = (BackupActionType.getBitMask() & tmp);

        BackupActionType actionType = null;
        for (BackupActionType at : syncActions) {
            // Needs an exact match of the masked bits: if both the Backup and Restore bits are
            // set, nothing matches and ProfileException is thrown. The loop does not break, so a
            // later match would replace an earlier one.
            if (at.bitWise == actionTypeBitMask) {
                actionType = at;
            }
        }

        if (actionType == null)
            throw new ProfileException("Unable to resolve action type for bitmaps: itemStates=" + profileStateBitMask + "syncDirection=" + syncProfileBitMask);

        long optionTypeBitMask = (tmp & OpType.getBitMask());
        for (OpType op : OpType.values()) {
            if (op.bitWise == optionTypeBitMask)
                recoveredProfile.operationType = op;
        }

        if (recoveredProfile.operationType == null)
            throw new ProfileException("Unable to resolve option type for bitmaps: itemStates=" + profileStateBitMask + "syncDirection=" + syncProfileBitMask);

        // items of the resolved action come from the bitmaps, all others are taken from fromProfile
        for (int bType = 0; bType < syncActions.length; bType++) {
            for (int cType = 0; cType < contentTypes.length; cType++) {
                if (syncActions[bType] == actionType)
                    recoveredProfile.profileItems[bType][cType] = new ProfileItem(
                            profileStateBitMask >> contentTypes[cType].shifts & 0x000000000000000FL, syncProfileBitMask >> contentTypes[cType].shifts & 0x000000000000000FL,
                            contentTypes[cType]);
                else {
                    recoveredProfile.profileItems[bType][cType] = fromProfile.profileItems[bType][cType];
                }

            }
        }
        return recoveredProfile;
    }

    private BackupActionType alignBackupActionType(BackupActionType action) {
        // MediaBackup shares the Backup row, and every other type maps to itself.
        return action == BackupActionType.MediaBackup ? BackupActionType.Backup : action;
    }

    /**
     * Backup is tested first, so a header with both bits set resolves to Backup; with neither bit
     * set the result is null.
     */
    public static BackupActionType getActionType(long profileStateBitMask) {
        long actionTypeBitMask = profileStateBitMask >> 60;
        final BackupActionType backupActionType = BackupActionType.Backup;
        if ((backupActionType.bitWise & actionTypeBitMask) != 0)
            return backupActionType;
        final BackupActionType restoreActionType = BackupActionType.Restore;
        if ((actionTypeBitMask & restoreActionType.bitWise) != 0)
            return restoreActionType;
        return null;
    }

    public static SyncProfile composeDefaultProfile() {
        SyncProfile prf = new SyncProfile();

        for (BackupActionType bAction : syncActions) {
            for (ContentType cType : contentTypes) {
                // setProfileItem stamps the content type onto each item, and the File column
                // always receives a blank ProfileItem.
                prf.setProfileItem(cType, bAction, ProfileItem.composeDefaultProfile(bAction));
            }
        }
        return prf;
    }

    public static SyncProfile composeFullProfile() {
        SyncProfile prf = new SyncProfile();

        for (BackupActionType bAction : syncActions) {
            for (ContentType cType : contentTypes) {
                // Same filling as composeDefaultProfile, but each slot takes
                // ProfileItem.composeFullProfile().
                prf.setProfileItem(cType, bAction, ProfileItem.composeFullProfile());
            }
        }
        return prf;
    }

    /**
     * Demo: builds one map per action ordinal, applies pim and selection settings, then prints a
     * full profile with one overridden Contact item.
     */
    public static void main(String[] args) {
        HashMap[] maps = new HashMap[2];
        maps[0] = new HashMap<ContentType, ProfileItem>();
        maps[0].put(ContentType.Contact, new ProfileItem(ActionType.Selected.bitWise | ActionType.Insert.bitWise, SyncDirection.MTS));
        maps[0].put(ContentType.Meeting, new ProfileItem(ActionType.Selected.bitWise | ActionType.Update.bitWise | ActionType.Delete.bitWise, SyncDirection.STM));
        maps[0].put(ContentType.Image_File, new ProfileItem(ActionType.Selected.bitWise | ActionType.Delete.bitWise, SyncDirection.SYNC_TWO_WAY));

        maps[1] = new HashMap<ContentType, ProfileItem>();
        maps[1].put(ContentType.Image_File, new ProfileItem(ActionType.Selected.bitWise | ActionType.Insert.bitWise, SyncDirection.MTS));
        maps[1].put(ContentType.Meeting, new ProfileItem(ActionType.Selected.bitWise | ActionType.Update.bitWise | ActionType.Delete.bitWise, SyncDirection.STM));
        maps[1].put(ContentType.Contact, new ProfileItem(ActionType.Selected.bitWise | ActionType.Delete.bitWise, SyncDirection.NOT_DEFINED));

        SyncProfile p = new SyncProfile(maps, OpType.MANUAL);
        p.setPimType(DBconstans.PimType.PIM_MEDIA);
        new SyncProfile(maps, OpType.MANUAL);
        p.setPimType(DBconstans.PimType.PIM_MEDIA);

        p.setSelectionFlags(BackupActionType.Backup, ContentType.Contact.bitWise|ContentType.Meeting.bitWise|ContentType.Image_File.bitWise);
        p.setRawSelectedItems(BackupActionType.Backup, ContentType.Contact.bitWise|ContentType.Meeting.bitWise|ContentType.Image_File.bitWise);

        SyncProfile l1 = SyncProfile.composeFullProfile();
        l1.setOperationType(OpType.MANUAL);
        l1.setProfileItem(ContentType.Contact,BackupActionType.Backup,new ProfileItem(ActionType.Selected.bitWise | ActionType.Insert.bitWise
                | ActionType.Update.bitWise, SyncDirection.SYNC_TWO_WAY));



        System.out.println(l1);
    }

    public static SyncProfile merge(SyncProfile recentlySaved, SyncProfile fromDB) {
        // clone makes a JSON deep copy, so the result shares no items with recentlySaved.
        SyncProfile result = recentlySaved.clone();

        result.setOperationType(fromDB.operationType);
        // setPimType recomputes the restriction flag of every item in the copy, not just the
        // stored field.
        result.setPimType(fromDB.pimType);
        // Selection flags come from fromDB row by row, so both profiles must have filled grids of
        // the same shape.
        result.setSelectedItems(fromDB);

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Sync ProfileName: ");

        sb.append("OperationType: ").append(operationType).append("\n");
        // A ProfileException for one action is printed inline and the loop goes on; a null slot
        // still throws NullPointerException.
        for (BackupActionType backupActionType : syncActions) {
            sb.append("Action Type: ").append(backupActionType).append("\n");
            try {
                sb.append("Raw Item States: ").append(String.format("0x%016X", getRawItemStates(backupActionType))).append("\n");
                sb.append("Raw Sync States: ").append(String.format("0x%016X", getRawSyncStates(backupActionType))).append("\n");
            } catch (ProfileException pEx) {
                sb.append("Error: ").append(pEx).append("\n\n");
            }
        }
        return sb.toString();
    }

    public OpType getOperationType() {
        return operationType;
    }

    public void setOperationType(DBconstans.OpType operationType) {
        this.operationType = operationType;
    }

    /**
     * The array is indexed by action ordinal; any content type missing from a map gets a blank
     * ProfileItem. Templates are stored by reference, and their contentType field is overwritten.
     */
    public void setAllProfiles(HashMap<ContentType, ProfileItem>[] items) {
        ProfileItem template;
        for (BackupActionType bAction : syncActions) {
            for (ContentType cType : contentTypes) {
                template = items[bAction.ordinal()].get(cType);
                if (template != null)
                    setProfileItem(cType, bAction, template);
                else
                    setProfileItem(cType, bAction, new ProfileItem());
            }
        }
    }

    public void setProfileItem(ContentType contentType, BackupActionType action, ProfileItem item) {
        // The content type is set before the File check, so a File template is changed even though
        // it is replaced by a blank item.
        item.contentType = contentType;
        action = alignBackupActionType(action);
        // The File slot always holds a blank item, because getProfileItem composes File from the
        // Image, Audio and Video items.
        profileItems[action.ordinal()][contentType.ordinal()] = (contentType != ContentType.File) ? item : new ProfileItem();
    }

    /**
     * Index-based version with no File substitution; the index must be a valid position in
     * contentTypes.
     */
    public void setProfileItem(int contentTypeIndex, BackupActionType action, ProfileItem item) {
        action = alignBackupActionType(action);
        item.contentType = SyncProfile.contentTypes[contentTypeIndex];
        profileItems[action.ordinal()][contentTypeIndex] = item;
    }

    public ProfileItem getProfileItem(int contentTypeIndex, BackupActionType action) {
        action = alignBackupActionType(action);
        return profileItems[action.ordinal()][contentTypeIndex];
    }

    /**
     * used for mass initialisation of items - without BackupActionType context
     *
     * @param profileStatesBitMask
     * @throws ProfileException
     */
    public void setProfileStates(long profileStatesBitMask) throws ProfileException {
        // Backup's bit is checked first; a header with neither the Backup nor the Restore bit
        // raises ProfileException.
        long actionType = profileStatesBitMask >> 60;
        final BackupActionType backup = BackupActionType.Backup;
        if ((backup.bitWise & actionType) != 0)
            setProfileStates(profileStatesBitMask, backup);
        else {
            final BackupActionType restore = BackupActionType.Restore;
            if ((restore.bitWise & actionType) != 0)
                setProfileStates(profileStatesBitMask, restore);
            else
                throw new ProfileException("Action type " + actionType + " is not supported");
        }
    }

    public void setProfileStates(long profileStatesBitMask, BackupActionType forBackupType) {

        forBackupType = alignBackupActionType(forBackupType);
        for (ContentType contentType : contentTypes) {
            // Enabled follows bit 3 of each nibble: a nibble of 0xA enables the item and 0x7
            // disables it.
            profileItems[forBackupType.ordinal()][contentType.ordinal()].setEnabled(
                    (profileStatesBitMask >> (contentType.shifts) & 0x0000000000000008L) != 0
            );
            // The full nibble, including the bit that drove enabled, is then stored as the item
            // states.
            profileItems[forBackupType.ordinal()][contentType.ordinal()].setItemStates(
                    (profileStatesBitMask >> (contentType.shifts)) & 0x000000000000000FL
            );

        }
    }

    /**
     * Copies the selection from the argument into this profile for every row, without aligning.
     */
    public void setSelectedItems(SyncProfile toProfile) {
        for (int bType = 0; bType < syncActions.length; bType++) {
            for (int cType = 0; cType < contentTypes.length; cType++) {
                profileItems[bType][cType]
                        .setSelected(toProfile.profileItems[bType][cType].isSelected());
            }
        }
    }

    @Override
    public synchronized SyncProfile clone() {
        Gson gson = new GsonBuilder().create();
        String tmpProfileJson = gson.toJson(this);
        return new Gson().fromJson(tmpProfileJson, SyncProfile.class);
    }
}
