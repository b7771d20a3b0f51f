/*
 * Holds one content type's sync selection as a boolean flag per profile action type plus a sync
 * direction, and converts between that form and packed long bit fields. Raw constructors and
 * setItemStates unpack a long by testing each action type's bitWise mask. getRawItemStates and
 * getRawSyncDirection pack the flags again and shift them into the content type's slot. Packing
 * needs contentType and yields 0 unless isValidForSync holds.
 */
package com.galravo.backup.Protocol.SyncProfile;

import com.galravo.backup.AppData.DBconstans;

import java.io.Serializable;

/**
 * Sync profile selection
 *
 */
public class ProfileItem implements Serializable {
    /**
     * Fixes the order of itemState, so position i holds the flag for actionTypes[i]; the
     * ordinal-based accessors assume each type's ordinal equals its position here.
     */
    public static final DBconstans.ActionType[] actionTypes= DBconstans.ActionType.getProfileContentTypes();

    private boolean[] itemState = new boolean[actionTypes.length];
    private boolean userInteraction= true;
    private boolean pimRestricted= false;
    private boolean isEnabled = true;
    /**
     * Stays null unless a content-type constructor sets it, and both raw getters throw while it is
     * null.
     */
    DBconstans.ContentType contentType= null;
    private DBconstans.SyncDirection syncDirection;
    private int priority= 0;

    public ProfileItem(){
        for(int i = 0; i < itemState.length; i++) {
            itemState[i] = false;
        }
        // With NOT_DEFINED, isValid stays false until a real direction is set.
        syncDirection = DBconstans.SyncDirection.NOT_DEFINED;
    }

    /**
     * Does not chain to this(), so itemState starts as the all-false array from the field
     * initializer. A raw direction that matches no bitWise throws ProfileException before any
     * state is read.
     */
    public ProfileItem(long itemStates, long syncDirection) throws ProfileException {
        this.syncDirection= null;
        for(DBconstans.SyncDirection direction : DBconstans.SyncDirection.values())
            if (direction.bitWise== syncDirection) this.syncDirection= direction;
        if (this.syncDirection== null) throw new ProfileException("Unable to resolve Direction: "+ syncDirection);
        changeItemStates(itemStates, false);
    }

    /**
     * Sets provided Bit states as boolean array per ActionType elements
     * @param itemStates itemStates raw DB representation
     * @param forced when true, states already set are kept
     */
    private void changeItemStates(final long itemStates, final boolean forced){
        for(int i = 0; i < actionTypes.length; i++) {
            // A type counts as on only when all of its mask bits are present: with bitWise 0x6,
            // itemStates 0x4 gives false and 0x6 gives true.
            boolean checkVal = (actionTypes[i].bitWise & itemStates)== actionTypes[i].bitWise;
            // With forced false the flags are overwritten; with forced true they become the union
            // of the old and new states.
            itemState[i]= checkVal|| (forced&&  itemState[i]);
        }
    }

    public ProfileItem(DBconstans.SyncDirection syncDirection){
        this();
        this.syncDirection= syncDirection;
    }

    public ProfileItem(long itemStates, DBconstans.SyncDirection syncDirection){
        this(syncDirection);
        changeItemStates(itemStates, false);
    }

    public ProfileItem(DBconstans.ContentType contentType, long itemStates, DBconstans.SyncDirection syncDirection){
        this(itemStates, syncDirection);
        this.contentType= contentType;
    }

    public ProfileItem(long itemStates, long syncDirectionRaw, DBconstans.ContentType contentType) throws ProfileException {
        this(itemStates, syncDirectionRaw);
        this.contentType= contentType;
    }

    public ProfileItem(DBconstans.ContentType contentType, DBconstans.SyncDirection syncDirection) {
        this(syncDirection);
        this.contentType= contentType;
    }

    public static ProfileItem composeDefaultProfile(DBconstans.BackupActionType backupActionType){
        // Indexes the default table by the backup action type's ordinal. The result has no
        // contentType, so its raw getters throw.
        return new ProfileItem(SyncProfile.defaultItemState[backupActionType.ordinal()], SyncProfile.defaultSyncDirection);
    }

    public static ProfileItem composeFullProfile(){
        // -1L has every bit set, so each mask test passes and all action types, Selected included,
        // start on.
        return new ProfileItem(-1L, DBconstans.SyncDirection.SYNC_TWO_WAY);
    }

    public void setItemState(DBconstans.ActionType actionType, boolean state){ this.itemState[actionType.ordinal()]= state; }

    public void setItemState(int index, boolean state){ this.itemState[index]= state; }

    public void setSelected(boolean selected){ setItemState(DBconstans.ActionType.Selected, selected); }

    public boolean isSelected(){ return itemState[DBconstans.ActionType.Selected.ordinal()]; }

    public boolean isUserInteraction() { return userInteraction; }

    public void setUserInteraction(boolean userInteraction) { this.userInteraction = userInteraction; }

    /**
     * @return ItemState raw bit data
     * @throws ProfileException thrown if Source Content is undefined
     */
    public long getRawItemStates() throws ProfileException {
        if (contentType== null) throw new ProfileException("Only specified content type ProfileItem can get correct raw State");
        long iStates= 0;
        for(int i = 0; i < actionTypes.length; i++) {
            // ORs together the masks of the types that are on; for example, masks 0x1 and 0x4 give
            // 0x5.
            if (itemState[i]) iStates |= actionTypes[i].bitWise;
        }
        // Shifts the packed flags into this content type's slot, so 0x5 with shifts 8 becomes
        // 0x500. An item that fails isValidForSync, or whose direction mask is not positive,
        // stores 0.
        return (isValidForSync() && syncDirection.bitWise> 0)? iStates << contentType.shifts:0;
    }

    public long getRawSyncDirection() throws ProfileException {
        if (contentType== null) throw new ProfileException("Only specified content type ProfileItem can get correct raw State");
        // Returns 0 whenever isValidForSync fails, which includes every NOT_DEFINED direction
        // because isValid rejects it.
        return isValidForSync()? syncDirection.bitWise<< contentType.shifts:0;
    }

    /**
     * Requires the item to be not pimRestricted, to have Selected on, and to pass isValid.
     */
    public boolean isValidForSync(){ return !pimRestricted&& isSelected()&& isValid(); }

    public boolean isValid() {
        boolean actionTypeIsSelected= false;
        for(DBconstans.ActionType actionType : actionTypes){
            // Selected is skipped, so at least one other action type must be on; Selected alone
            // does not make an item valid.
            if (actionType== DBconstans.ActionType.Selected) continue;
            actionTypeIsSelected|= itemState[actionType.ordinal()];
        }
        return (isEnabled && actionTypeIsSelected && syncDirection!= null && syncDirection!= DBconstans.SyncDirection.NOT_DEFINED);
    }

    public boolean isItemStateOn(DBconstans.ActionType actionType) { return itemState[actionType.ordinal()]; }

    /**
     * True only when the item is selected and the given type is also on.
     */
    public boolean isValidState(DBconstans.ActionType actionType) { return itemState[DBconstans.ActionType.Selected.ordinal()]&& itemState[actionType.ordinal()]; }

    public void setItemStates(long itemStates) {
        for(int i = 0; i < actionTypes.length; i++) {
            // Replaces every flag, so any type whose mask is missing from itemStates turns off.
            itemState[i] = (actionTypes[i].bitWise & itemStates)== actionTypes[i].bitWise;
        }
    }

    public void andItemStates(long itemStates){
        for(int i = 0; i < actionTypes.length; i++) {
            // Keeps a flag only if it was already on and all of its mask bits are in itemStates,
            // so this can turn flags off but never on.
            itemState[i] = itemState[i] & (actionTypes[i].bitWise & itemStates)== actionTypes[i].bitWise;
        }
    }

    public DBconstans.ContentType getContentType() { return this.contentType; }

    public DBconstans.SyncDirection getSyncDirection() { return this.syncDirection; }

    public void setDirection(DBconstans.SyncDirection direction){ this.syncDirection= direction; }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Hidden when pimRestricted or disabled; the Selected flag plays no part here.
     */
    public boolean isVisible() {return !isPimRestricted()&& isEnabled; }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isPimRestricted() {
        return pimRestricted;
    }

    public void setPimRestricted(boolean pimRestricted) {
        this.pimRestricted = pimRestricted;
    }

    public int getPriority() {
        return priority; 
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    @Override
    public String toString() {
        final StringBuilder sbProfile = new StringBuilder("ProfileName Item: {");
        sbProfile.append("ContentType: ").append("[").append(contentType).append("],");
        // When contentType is null, getRawItemStates throws. The error then replaces the raw,
        // restriction, visible and enabled entries, but the output still lists each action type
        // and the direction.
        try {
            sbProfile.append("RawIStates: ").append("[").append(String.format("0x%016X", getRawItemStates())).append("],");
            sbProfile.append("RawISyncDir: ").append("[").append(String.format("0x%016X", getRawSyncDirection())).append("],");
            sbProfile.append("pim Restricted: ").append("[").append(pimRestricted).append("],");
            sbProfile.append("visible: ").append("[").append(isVisible()).append("],");
            sbProfile.append("enabled: ").append("[").append(isEnabled).append("],");
        }
        catch(ProfileException ex){ sbProfile.append("Error: ").append("[").append(ex).append("],"); }

        for(DBconstans.ActionType action : actionTypes) {
            sbProfile.append(action).append("[").append(isItemStateOn(action)).append("],");
        }

        sbProfile.append("SyncDir: ").append("[").append(syncDirection).append("],");

        sbProfile.append("}\n");

        return sbProfile.toString();
    }
}
