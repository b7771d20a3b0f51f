/*
 * Detects added, changed and removed contacts, SMS messages, meetings and audio, image and video
 * files by merging device content against cached sync records. For each type, advance steps a
 * content cursor and a SyncItemList sorted on the same key, and buildCollection classifies each
 * pair with resolveAction and a hash check into Insert, Update or Delete items gathered in
 * changedCollections. End sentinels with maximal keys stand in for an exhausted side, so leftover
 * entries surface as inserts or deletes. monitor runs the steps from createSteps in order,
 * applyItem writes processed items back to store and caches, and the nested FileMonitor repeats
 * the file merge into its own collections for pendingFiles.
 */
package com.galravo.backup.AppData;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.DBconstans.MediaType;
import com.galravo.backup.AppData.DBconstans.MimeType;
import com.galravo.backup.AppData.Statistics.MonitorStat;
import com.galravo.backup.AppData.Statistics.StatsByType;
import com.galravo.backup.AppData.Statistics.StatsCollector;
import com.galravo.backup.AppData.SyncItemList.SortField;
import com.galravo.backup.AppData.Vitems.VItem;
import com.galravo.backup.AppData.Vitems.VItemColSort;
import com.galravo.backup.AppData.Vitems.VItemCollection;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.Protocol.SyncProfile.SyncProfile;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.CalendarQuery;
import com.galravo.backup.utils.FileCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

// this class maintains the cache and fetches "changed" items when requested
public class ChangeMonitor {
    /**
     * Receives start, progress and finish callbacks; monitor replaces it on each pass, and every
     * notification is skipped while it is null.
     */
    public MonitorListener listener = null;
    /**
     * Marker item that buildCollection and buildFileCollection treat as damaged, so they log it
     * and move the cursor on instead of comparing it.
     */
    public static final VItem emptyItem = new VItem(null, -1L);
    /**
     * The caches hold the stored sync records for each type and form the record side of each
     * merge; they stay null when the constructor runs with init false, until reloadTables fills
     * them.
     */
    public SyncItemList contactCache = null;
    public SyncItemList smsCache = null;
    public SyncItemList meetingCache = null;
    /**
     * Indexed 0 audio, 1 image, 2 video, the same order as fileTypes and mediaTypes, so one loop
     * index selects the cache, content type and media type together.
     */
    public SyncItemList[] mediaCaches;

    /**
     * Parallel to mediaTypes and to the scan path arrays built in monitorFiles and collectFiles;
     * reordering one without the others would pair a cursor with the wrong cache.
     */
    public static final ContentType[] fileTypes = new ContentType[] {
            ContentType.Audio_File,
            ContentType.Image_File,
            ContentType.Video_File};

    public static final MediaType[] mediaTypes = new MediaType[] {
            MediaType.audio,
            MediaType.image,
            MediaType.video};


    /**
     * Set by prepareMonitor and read by collectItems, so a meeting scan depends on prepareMonitor
     * running first.
     */
    private ProfileItem profileItem = null;
    /**
     * This initial value is replaced by the constructor argument.
     */
    private Context context = AppSettings.appContext;


    /**
     * The pair being compared in the merge: the latest row read from the content cursors and the
     * latest record taken from cacheIterator.
     */
    private VItem currentItem;
    private SyncItem currentDbItem;

    /**
     * Contact id given to the sentinel's body in monitorContacts.
     */
    private static int sentinelId = -1;
    /**
     * Static end markers with Long.MAX_VALUE ids and a 300-character file id; each scan method
     * reconfigures endItem's body or content type before its merge starts.
     */
    private static VItem endItem;
    private static SyncItem endDbItem;

    /**
     * Separate file merger whose collections feed getMediaBitwise, isScanCompleted and getItems
     * when forFiles is true.
     */
    private FileMonitor fileMonitor;
    /**
     * Replaced with an empty vector at the start of each monitor pass; every per-type scan appends
     * to it.
     */
    public Vector<VItemCollection> changedCollections = null;
    /**
     * Filled by getMediaBitwise and consumed by getPendingMediaBitwise and flushCollections, which
     * leaves it null.
     */
    public Vector<VItemCollection> pendingFiles;

    public final ContentCache dataStore = AppSettings.calendarHelper;
    /**
     * Per-type statistics for the current pass, fetched in monitor; currentStat is the one for the
     * type being scanned, and fileStat aggregates the file types once monitorFiles has set it.
     */
    private StatsByType<MonitorStat> statFactory = null;
    private MonitorStat currentStat = null;
    private MonitorStat fileStat = null;
    /**
     * Index 0 is the cursor whose rows drive the merge; the other slots are extra cursors handed
     * to the dataStore readers.
     */
    private Cursor[] cursors = null;
    private boolean started = false;
    private ContentType currentType = null;
    private Iterator<SyncItem> cacheIterator = null;
    /**
     * Meeting date window from getDayRange; cached meetings outside it are purged rather than
     * reported as deletes.
     */
    private long rangeStart = 0L;
    private long rangeEnd = 0L;
    /**
     * Passed to the contact reader, and blocks contact normalisation in resolveContactItem.
     */
    private boolean restoreMode = false;
    /**
     * Volatile so that a stop requested from another thread is seen by the running loops in
     * advance, buildCollection and monitor.
     */
    private volatile boolean stopRequested = false;


    /**
     * Only usable after a monitor pass has set currentStat and changedCollections; before that
     * both are null and the calls below would throw.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Insert Counter: " + currentStat.insertCounter + "\n");
        sb.append("Update Counter: " + currentStat.updateCounter + "\n");
        sb.append("Delete Counter: " + currentStat.deleteCounter + "\n");
        sb.append("Unchanged Counter: " + currentStat.getItemsTotalCount() + "\n");
        sb.append("\n" + changedCollections.toString());
        return sb.toString();
    }


    /**
     * Loads every cache from the store right away.
     */
    public ChangeMonitor(Context context) {
        this(context, true);
    }


    /**
     * recreateTables runs before any query so the tables exist; with init false every cache stays
     * null and must be loaded through reloadTables before a scan.
     */
    public ChangeMonitor(Context context, boolean init) {
        super();
        this.pendingFiles = new Vector<>();
        fileMonitor = new FileMonitor();

        // Three slots, matching the order of fileTypes.
        this.mediaCaches = new SyncItemList[3];
        this.context = context;
        dataStore.recreateTables();
        if (init) {
            this.contactCache = dataStore.queryItems(ContentType.Contact);
            this.smsCache = dataStore.queryItems(ContentType.SMS);
            this.meetingCache = dataStore.queryItems(ContentType.Meeting);
            this.mediaCaches[0] = dataStore.queryItems(ContentType.Audio_File);
            this.mediaCaches[1] = dataStore.queryItems(ContentType.Image_File);
            this.mediaCaches[2] = dataStore.queryItems(ContentType.Video_File);
        }
    }

    static {
        // Builds the end sentinels: Long.MAX_VALUE ids and a 300-character 'z' file id sort after
        // real local ids and after file ids below that string, so whichever side runs out first is
        // padded with a value that pushes the other side's leftovers through.
        char[] endChars = new char[300];
        for (int i = 0; i < endChars.length; i++)
            endChars[i] = 'z';
        String endString = new String(endChars);
        endItem = new VItem(null, ActionType.Selected, Long.MAX_VALUE, Long.MAX_VALUE);
        endItem.setFileID(endString);
        // The record sentinel reuses the item sentinel's hash, so the two compare as unchanged.
        endDbItem = new SyncItem(Long.MAX_VALUE, Long.MAX_VALUE, endItem.getHash(), ActionType.Selected, true);
        endDbItem.setFileId(endString);
    }


    // this method decides the action for the vitem by comparing it with its db record
    private static ActionType resolveAction(VItem currentItem, SyncItem currentDbItem) {

        // Non-file types are matched by local id, files by case-insensitive file id, and both
        // sides must be ordered the same way by that key. Example with cursor ids 1,3,5 and cache
        // ids 1,2,5: (1,1) Update, both move; (3,2) Delete, the cache moves; (3,5) Insert, the
        // cursor moves; (5,5) Update, then both sides reach the sentinels.
        if ((currentItem.getContentType().getBitWise() & ContentType.File.getBitWise()) == 0) {
            if (currentItem.getLocalID() == currentDbItem.getLocalId())
                return ActionType.Update;
            else if (currentItem.getLocalID() > currentDbItem.getLocalId())
                return ActionType.Delete;
            else if (currentItem != endItem)
                return ActionType.Insert;

        }
        else
        {
            if (currentItem.getFileID().compareToIgnoreCase(currentDbItem.getFileId()) == 0)
                return ActionType.Update;
            else if (currentItem.getFileID().compareToIgnoreCase(currentDbItem.getFileId()) > 0)
                return ActionType.Delete;
            else if (currentItem != endItem)
                return ActionType.Insert;

        }

        // Reached only when the cursor sentinel sorts below the cached record; buildCollection and
        // buildFileCollection treat this Selected result as an error and return null.
        return ActionType.Selected;
    }

    /**
     * Only collections whose preferred type carries the File bit are filtered, and their items
     * must hold VItem.File bodies for the cast below; items whose last upload status is -1 are
     * kept.
     */
    public void persistCollections(Vector<VItemCollection> changedCollections) {
        //drop the files that already have an upload status
        for (VItemCollection collection : changedCollections) {
            if ((collection.getCollectionPreferredType().getBitWise() & ContentType.File.getBitWise()) != 0)
                for (int i = 0; i < collection.size(); ) {
                    VItem.File f = (VItem.File) collection.get(i).getBodyToken();
                    // The index moves only when the item stays, because remove shifts the next
                    // item into slot i.
                    if (f.getLastUploadStatus() != -1)
                        collection.remove(i);
                    else
                        i++;
                }
        }
        // The filtered collections go to the shared scanTracker, not to this instance's
        // pendingFiles.
        AppSettings.scanTracker.pendingFiles.addAll(changedCollections);
    }


    // this method compares hashvalues of vitem and dbitem to learn whether it is modified or not
    private boolean isUnchanged(VItem currentItem, SyncItem currentDbItem) {

        // Both branches compare only the hash values, so a field that getHash does not cover is
        // never seen as a change.
        if ((currentItem.getContentType().bitWise & ContentType.File.bitWise) != 0) {
            if (currentItem.getHash() != currentDbItem.getHash())
                return false;
        }
        else{
            if (currentItem.getHash() != currentDbItem.getHash())
                return false;
        }

        // the vitems are the same
        return true;

    }

    /**
     * Routes a processed item to the cache for its type and hands it to applyItem; a type without
     * a cache here, such as Task, MMS or Email, is logged and throws
     * UnsupportedOperationException.
     */
    public void monitorItem(VItem vItem, BackupActionType actionType, boolean dryRun) {
        SyncItemList cache = null;

        switch (vItem.getContentType()) {
            case Contact:
                cache = this.contactCache;
                applyItem(cache, vItem, actionType, dryRun);
                break;
            case SMS:
                cache = this.smsCache;
                applyItem(cache, vItem, actionType, dryRun);
                break;
            case Audio_File:
                cache = this.mediaCaches[0];
                applyItem(cache, vItem, actionType, dryRun);
                break;
            case Image_File:
                cache = this.mediaCaches[1];
                applyItem(cache, vItem, actionType, dryRun);
                break;
            case Video_File:
                cache = this.mediaCaches[2];
                applyItem(cache, vItem, actionType, dryRun);
                break;
            case Meeting:
                cache = this.meetingCache;
                applyItem(cache, vItem, actionType, dryRun);
                break;
            default:
                AppLog.logMessage(Level.SEVERE, "This vitem's mimeType is not suppoted" + vItem.toString());
                throw new UnsupportedOperationException("This vitem's mimeType is not suppoted" + vItem.toString());
        }

    }

    /**
     * Order matters: prepareMonitor sets profileItem, the sentinel and stats, the window is fixed
     * before querying so rangeStart and rangeEnd match the cursor, and the iterator is taken only
     * after sorting. On success collectItems returns without calling onFinished.
     */
    public boolean monitorMeetings(BackupActionType actionType, SyncProfile profile, boolean dryRun) {
        try {
            if (!prepareMonitor(ContentType.Meeting, actionType, profile))
                return false;
            // A negative calendar id stops the scan before any cursor is opened.
            if (dataStore.getCalendarId() < 0)
                return false;
            ContentResolver cr = context.getContentResolver();

            long[] dayRange = getDayRange();
            rangeStart = dayRange[0];
            rangeEnd = dayRange[1];
            // The array from queryMeetingCursors replaces the one prepareMonitor created.
            cursors = dataStore.queryMeetingCursors(cr, rangeStart, rangeEnd);
            if (cursors[0] != null)
                currentStat.setTotalItemsCount(cursors[0].getCount());
            // Secondary cursors with no rows are closed and nulled, so the meeting reader sees
            // only positioned cursors. cursors[0] is left for advance to step through.
            if (cursors[1] != null && !cursors[1].moveToFirst()) {
                cursors[1].close();
                cursors[1] = null;
            }
            if (cursors[2] != null && !cursors[2].moveToFirst()) {
                cursors[2].close();
                cursors[2] = null;
            }

            // Sorting by local id puts the cache in the order resolveAction needs to pair records
            // with cursor rows.
            meetingCache.sortBy(SortField.LOCAL_ID, 0, false);
            cacheIterator = meetingCache.iterator();
            // Clears the calendar cache kept by ContentCache before rows are read.
            ContentCache.resetCalendarCache();

            return collectItems(actionType, dryRun);
        } catch (Exception ex) {
            // Any failure ends the meeting scan with false after notifying the listener; cursors
            // opened so far are left for closeCursors at the end of monitor.
            AppLog.logWithThrowable(Level.SEVERE, "Unable to monitor Meetings", ex);
            if (listener != null)
                listener.onFinished(currentType);
            return false;
        }
    }

    /**
     * True as soon as one collection has an item; null, empty or all-empty input gives false.
     * monitor uses it to end a dry run early.
     */
    public boolean hasItems(Vector<VItemCollection> collections) {
        if (collections == null || collections.size() == 0)
            return false;

        for (VItemCollection collection : collections)
            if (collection.size() > 0)
                return true;

        return false;
    }


    /**
     * Copies start and end times from a Meeting body into the record so it carries the meeting's
     * time span; other bodies leave the record untouched and return false.
     */
    private boolean applyMeetingDates(VItem vitem, SyncItem item) {
        if (vitem.getBodyToken() instanceof VItem.Meeting) {
            item.setStartTime(((VItem.Meeting) vitem.getBodyToken()).startDate.getTime());
            item.setEndTime(((VItem.Meeting) vitem.getBodyToken()).endDate.getTime());
            return true;
        }

        return false;
    }

    /**
     * Writes the outcome of one processed item to the store and the given cache. The record is
     * found by local id for non-file types and by file id for files; a missing record is accepted
     * only for inserts, and an insert whose record already exists is handled as an update.
     */
    public void applyItem(SyncItemList cache, VItem vitem, BackupActionType actionType, boolean dryRun) {
        SyncItem currentItem = null;

        // First find that item whether is exist within cache or not
        if ((vitem.getContentType().bitWise & ContentType.File.bitWise) == 0) {
            currentItem = cache.findByLocalId(vitem.getLocalID());
        } else {
            currentItem = cache.findByFileId(vitem.getFileID());
        }

        if (currentItem == null && vitem.getActionType() != ActionType.Insert) {
            AppLog.logMessage(Level.SEVERE, "could not find DbItem within the cache");
            return;
        }

        if (currentItem != null && vitem.getActionType() == ActionType.Insert)
            vitem.setActionType(ActionType.Update);

        //here we should distinct between 3 valid results exist: Insert, Update, Delete
        switch (vitem.getActionType()) {
            case Insert:
                SyncItem duplicateItem = null;
                // On restore, an existing record with the same remote id is looked up before
                // insertion, so it can be dropped once the new record is stored, leaving one
                // record per remote id.
                if (actionType == BackupActionType.Restore) {
                    duplicateItem = getDbItemById(vitem.getContentType(), vitem.getRemoteID());
                }

                // Restored items are always marked synced; otherwise the item's own flag is kept.
                if (vitem.isSynced() || actionType == BackupActionType.Restore)
                    vitem.setSynced(true);
                else
                    vitem.setSynced(false);

                if (actionType == BackupActionType.Restore)
                    vitem = resolveContactItem(vitem);

                SyncItem tempItem = new SyncItem(vitem);

                // Each stage depends on the previous one: the cache is touched only after the
                // store insert succeeds, and the duplicate is removed only once the new record is
                // in the cache.
                if (dataStore.insertItem(vitem.getContentType(), tempItem)) {
                    if (cache.addSorted(tempItem)) {
                        if (duplicateItem != null) {
                            if (dataStore.deleteRecord(vitem.getContentType(), duplicateItem)) {
                                cache.remove(duplicateItem);
                            } else {
                                AppLog.logMessage(Level.SEVERE, "Unable to remove duplicated dbItem record: [" + duplicateItem.toString() + "]");
                            }
                        }
                    }
                }
                break;
            case Update:
                currentItem.setRemoteId(vitem.getRemoteID());
                // The hash stored below is taken after this normalisation, so it matches what
                // later scans compute for the normalised contact.
                if (actionType == BackupActionType.Restore && vitem.getBodyToken() instanceof VItem.Contact && ((VItem.Contact) vitem.getBodyToken()).hasField(99))
                    vitem = resolveContactItem(vitem);

                currentItem.setHash(vitem.getHash());
                currentItem.setActionType(ActionType.Update);
                currentItem.setSynced(vitem.isSynced());
                currentItem.setFileId(vitem.getFileID());

                applyMeetingDates(vitem, currentItem);

                dataStore.updateItem(vitem.getContentType(), currentItem);
                // The old entry is removed and the record re-added with addSorted so the cache
                // stays in merge order; a failed removal is logged, but the record is still added.
                if (!cache.remove(cache.findByLocalId(currentItem.getLocalId())))
                    AppLog.logMessage(Level.WARNING, "Unable to remove dbitem by localID");
                cache.addSorted(currentItem);
                break;
            case Delete:
                // Backup or dry runs remove the record from store and cache outright; a real
                // restore keeps the record in the store, marked Delete and unsynced.
                if (actionType == BackupActionType.Backup || dryRun) {
                    if (dataStore.removeItem(vitem))
                        cache.remove(currentItem);
                } else if (!dryRun && actionType == BackupActionType.Restore) {
                    currentItem.setActionType(ActionType.Delete);
                    currentItem.setSynced(false);
                    dataStore.updateItem(vitem.getContentType(), currentItem);
                }
        }

    }

    /**
     * Returns {start, end} in epoch milliseconds around today's local midnight.
     */
    public static long[] getDayRange() {
        long dayStart, dayEnd;
        long[] dayRange = new long[2];
        TimeZone timez = TimeZone.getDefault();
        long currentDay = System.currentTimeMillis();
        // Worked example in a zone with raw offset +2 h and no DST: the time is shifted to local
        // time, the modulo gives 00:00 of the local date, and subtracting 7,200,000 ms gives 22:00
        // UTC the day before, which is local midnight. DST is taken off only when it applies.
        dayStart = currentDay + timez.getOffset(currentDay);
        dayStart -= dayStart % (24 * 60 * 60 * 1000);
        dayStart -= timez.getOffset(dayStart - timez.getRawOffset());
        // The window runs from midnight minus meetingBackInterval to midnight plus
        // meetingAheadInterval, in the same millisecond units.
        dayRange[0] = dayStart - AppSettings.meetingBackInterval;
        dayRange[1] = dayStart + AppSettings.meetingAheadInterval;
        return dayRange;
    }

    /**
     * Sets up sentinel, type, cursors and stats inline rather than through prepareMonitor, and
     * reports onFinished on the success, empty and failure paths.
     */
    public boolean monitorSms(BackupActionType actionType, SyncProfile profile,
                              boolean dryRun) {
        ProfileItem profileItem = profile.getProfileItem(ContentType.SMS, actionType);
        if (!profileItem.isValidForSync())
            return false;

        ContentResolver cr = context.getContentResolver();
        // Delete items built while the cursor is exhausted clone the sentinel's body, so it needs
        // a body of the scanned type.
        endItem.setBodyToken(new VItem.SMS());
        currentType = ContentType.SMS;
        cursors = new Cursor[4];
        currentStat = statFactory.getStat(currentType);
        try {
            // Only rows of type 1 or 2 are read, ordered by _id, with thread_id first when the
            // platform is single-account.
            cursors[0] = cr.query(CalendarQuery.SMS_URI, null, "type = 1 OR type = 2", null,
                    (AppSettings.platformConfig.isSingleAccount() ? "thread_id ASC, " : "") + "_id" + " ASC");
            smsCache.sortBy(SortField.LOCAL_ID, 0, false);
            cacheIterator = smsCache.iterator();

            currentStat.setTotalItemsCount(cursors[0].getCount());


            // The first advance reads one row and one cached record; false means both sides are
            // empty, and the method returns without calling onFinished.
            if (!advance(3))
                return false;
            // The first buildCollection consumes the whole merge; the next call sees both
            // sentinels and returns null, ending the loop. A dry run stops at the first non-empty
            // collection.
            while (true) {
                VItemCollection collection = buildCollection(profileItem, actionType, false, ContentType.SMS, dryRun);
                if (collection == null)
                    break;

                collection.setCollectionPreferredType(ContentType.SMS);
                changedCollections.add(collection);
                if (dryRun && collection.size() > 0)
                    break;
            }

            cursors[0].close();
            cursors = null;

            // Counts every collection gathered in this pass, including those from earlier types,
            // so this is false only when nothing at all was collected.
            if (changedCollections.size() == 0) {
                if (listener != null)
                    listener.onFinished(currentType);
                return false;
            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to monitor SMSes", ex);
            if (listener != null)
                listener.onFinished(currentType);
            return false;
        }
        if (listener != null)
            listener.onFinished(currentType);
        return true;
    }


    /**
     * Scans audio, image and video in turn, each against its own cache, sharing the cursors field
     * and fileStat. MediaBackup collects every item, unchanged ones too, through buildCollection's
     * special mode; otherwise only changes for selected types are reported. Returns false when
     * storage is not mounted.
     */
    public boolean monitorFiles(BackupActionType actionType, SyncProfile profile,
                                boolean dryRun) {
        if (!Environment.MEDIA_MOUNTED.equals(AppSettings.platformConfig.getStorageState()))
            return false;
        boolean collectNonItems = actionType == BackupActionType.MediaBackup;
        boolean success = false;
        // A File body lets delete items built at the end of the cursor clone it.
        endItem.setBodyToken(new VItem.File(MimeType.NOT_SUPPORTED));
        cursors = new Cursor[1];

        // The scanTracker's caches are sorted by file id before the per-type loop.
        for (SyncItemList cache : AppSettings.scanTracker.mediaCaches)
            cache.sortBy(SortField.LOCAL_FID, 0, true);

        fileStat = statFactory.getStat(ContentType.File);

        AppSettings.platformConfig.refreshExtSdPath();

        String[][] mediaPath = new String[][]{
                AppSettings.getMediaScanPaths(ContentType.Audio_File),
                AppSettings.getMediaScanPaths(ContentType.Image_File),
                AppSettings.getMediaScanPaths(ContentType.Video_File)
        };

        for (int fileTypeIndex = 0; fileTypeIndex < mediaPath.length; fileTypeIndex++) {
            ProfileItem profileItem = profile.getProfileItem(fileTypes[fileTypeIndex], actionType);
            // Because && binds tighter than ||, a type is skipped when it is unselected and not
            // every item is being collected, or when it has no scan paths; only the missing-path
            // case leaves an empty placeholder collection.
            if (!collectNonItems && !profileItem.isSelected() || mediaPath[fileTypeIndex] == null) {
                if (mediaPath[fileTypeIndex] == null)
                    changedCollections.add(new VItemCollection(fileTypes[fileTypeIndex]));
                continue;
            }

            currentStat = statFactory.getStat(fileTypes[fileTypeIndex]);
            currentType = fileTypes[fileTypeIndex];
            endItem.setContentType(currentType);
            StringBuilder fileExtensions = new StringBuilder();
            try {
                // The previous type's cursor is closed before being replaced.
                if (cursors[0] != null)
                    cursors[0].close();
                cursors[0] = FileCursor.create(context.getContentResolver(), mediaPath[fileTypeIndex], mediaTypes[fileTypeIndex],
                        DeviceInfo.mediaFilterFrom, DeviceInfo.mediaFilterTo);
                cacheIterator = mediaCaches[fileTypeIndex].iterator();
                currentStat.setTotalItemsCount(cursors[0].getCount());
                // fileStat accumulates row totals across all three types.
                fileStat.addTotalProgressCount(cursors[0].getCount());
                if (listener != null)
                    listener.onProgress(currentType);

                // when collecting all items, at least one collection is built even if nothing is left
                boolean forceForOneTime = true;
                // advance(3) in the condition reads the first pair; on later rounds both sides sit
                // on their sentinels and it returns false. When every item is collected and the
                // type is empty, forceForOneTime still lets one round run, so buildCollection
                // returns an empty collection for it.
                while (advance(3) || collectNonItems && forceForOneTime) {
                    VItemCollection collection = buildCollection(profileItem, actionType, collectNonItems, fileTypes[fileTypeIndex], dryRun);
                    // null comes from buildCollection when nothing changed or a stop was
                    // requested; an empty placeholder is added and the condition is tested again.
                    if (collection == null) {
                        changedCollections.add(new VItemCollection(fileTypes[fileTypeIndex]));
                        continue;
                    }
                    collection.setCollectionPreferredType(fileTypes[fileTypeIndex]);
                    changedCollections.add(collection);
                    if (dryRun && collection.size() > 0) {
                        success = true;
                        break;
                    }

                    forceForOneTime = false;
                    success = true;
                }
            } catch (Exception ex) {
                AppLog.logWithThrowable(Level.SEVERE, "Unable to monitor files of " + mediaTypes[fileTypeIndex], ex);
                // An exception clears success, but the loop goes on with the next type, which can
                // set it again.
                success = false;
            }
        }


        return success;
    }

    /**
     * Moves the file monitor's collections into a new pendingFiles. Returns the OR of
     * bitWise for the types that still have selected items. The file monitor's list is cleared
     * afterwards.
     */
    public int getMediaBitwise() {
        pendingFiles = new Vector<>();
        Vector<VItemCollection> collections = fileMonitor.collections;
        int contentTypes = 0;
        if (collections != null) {
            for (VItemCollection collection : collections) {
                // removeUnselected changes the collection itself, and these same objects end up in
                // pendingFiles.
                collection.removeUnselected();
                if (collection.getSelectedItemCount(true) > 0)
                    contentTypes |= collection.getCollectionPreferredType().bitWise;
            }
            // References are copied before clearCollections empties and drops the monitor's
            // vector, so pendingFiles keeps them.
            pendingFiles.addAll(fileMonitor.collections);
        }
        fileMonitor.clearCollections();
        return contentTypes;
    }

    /**
     * Contact bodies are normalised through dataStore except in restore mode; any other item is
     * returned as it is.
     */
    private VItem resolveContactItem(VItem vItem) {
        if (!restoreMode && (vItem.getBodyToken() instanceof VItem.Contact)) {
            return dataStore.normalizeVItem(vItem);
        }
        return vItem;


    }

    /**
     * Looks up the cached record with the given remote id in the cache for the type; Task, MMS and
     * Email throw, and any unlisted type gives null.
     */
    public SyncItem getDbItemById(ContentType contentType, long remoteId) {

        switch (contentType) {
            case Audio_File:
                return mediaCaches[0].getByRemoteId(remoteId);

            case Video_File:
                return mediaCaches[2].getByRemoteId(remoteId);

            case Image_File:
                return mediaCaches[1].getByRemoteId(remoteId);

            case Meeting:
                return meetingCache.getByRemoteId(remoteId);

            case Task:
                throw new RuntimeException(contentType + " is not supported!");


            case Contact:
                return contactCache.getByRemoteId(remoteId);

            case SMS:
                return smsCache.getByRemoteId(remoteId);

            case MMS:
                throw new RuntimeException(contentType + " is not supported!");


            case Email:
                throw new RuntimeException(contentType + " is not supported!");

        }
        return null;
    }


    /**
     * Same type-to-cache mapping as monitorItem; types without a cache give null.
     */
    public SyncItemList getCache(ContentType type) {
        switch (type) {
            case Audio_File:
                return mediaCaches[0];
            case Video_File:
                return mediaCaches[2];
            case Image_File:
                return mediaCaches[1];
            case Contact:
                return contactCache;
            case SMS:
                return smsCache;
            case Meeting:
                return meetingCache;
        }
        return null;
    }

    private Vector<VItemCollection> getCollections(boolean forFiles) {
        return (forFiles) ? fileMonitor.collections : changedCollections;
    }

    /**
     * Returns the first collection whose preferred type equals contentType, searching the file
     * monitor's collections when forFiles is true; null when none matches or that list is null.
     */
    public VItemCollection getItems(ContentType contentType, boolean forFiles) {
        if (getCollections(forFiles) != null)
            for (VItemCollection collection : getCollections(forFiles))
                if (collection.getCollectionPreferredType() == contentType)
                    return collection;
        return null;
    }

    /**
     * Collects every collection whose type bit appears in the mask; an empty result is returned as
     * null, so callers test for null rather than for size.
     */
    public Vector<VItemCollection> getItems(int contentTypes, boolean forFiles) {
        Vector<VItemCollection> result = new Vector<>();
        if (getCollections(forFiles) != null)
            for (VItemCollection collection : getCollections(forFiles))
                if (BackupUtils.hasAnyFlag(contentTypes, collection.getCollectionPreferredType().bitWise))
                    result.add(collection);

        return (result.size() == 0) ? null : result;
    }


    /**
     * The store record is deleted first, and the cache is updated only if that succeeds. An
     * unsupported type throws only after its record was already deleted from the store; a failed
     * store delete returns quietly for any type.
     */
    public void removeDbItem(ContentType contentType, SyncItem dbItem) {
        if (!dataStore.deleteRecord(contentType, dbItem))
            return;

        switch (contentType) {
            case Contact:
                contactCache.remove(dbItem);
                break;

            case SMS:
                smsCache.remove(dbItem);
                break;

            case Meeting:
                meetingCache.remove(dbItem);
                break;

            case Audio_File:
                mediaCaches[0].remove(dbItem);
                break;

            case Video_File:
                mediaCaches[2].remove(dbItem);
                break;

            case Image_File:
                mediaCaches[1].remove(dbItem);
                break;

            default:
                throw new UnsupportedOperationException("removeDbItem cant on content Type" + contentType + " is not supported");

        }
    }

    /**
     * Resets changedCollections, statistics and listener, then runs the four steps from
     * createSteps in order. success becomes true once any step returns true and stays true. The
     * loop ends early on stop or, in a dry run, once any collection holds an item. Cursors are
     * closed in finally, and stopRequested is cleared so the next pass starts fresh.
     */
    public boolean monitor(MonitorListener listener, BackupActionType action, SyncProfile syncProfile, boolean restoreMode, boolean dryRun) {
        this.restoreMode = restoreMode;
        this.changedCollections = new Vector<>();
        this.statFactory = AppSettings.statistics.getStats(MonitorStat.class);
        this.listener = listener;
        this.statFactory.startTime = System.currentTimeMillis();
        stopRequested = false;
        boolean success = false;


        ArrayList<MonitorStep> steps = createSteps();//including all step functionalities
        try {
            // running the steps until all of them are finished
            for (MonitorStep actionFilter : steps) {
                if (actionFilter.runStep(action, syncProfile, dryRun) || success)
                    success = true;
                else
                    success = false;

                if (stopRequested)
                    break;

                if (dryRun && hasItems(changedCollections))
                    break;
            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Failed to monitor content.", ex);
        } finally {
            closeCursors();
        }

        this.statFactory.endTime = System.currentTimeMillis();
        stopRequested = false;
        return success;
    }


    /**
     * Closing errors are logged, and the current pair and lastUri are cleared regardless, so a
     * later pass starts without stale state.
     */
    private void closeCursors() {
        try {
            if (cursors != null)
                for (Cursor cursor : cursors) {
                    if (cursor != null)
                        cursor.close();
                }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.WARNING, "currentItemCursor could not be closed", ex);
        }
        currentDbItem = null;
        currentItem = null;
        lastUri = null;
    }


    /**
     * The flag is set before closing so the loops in advance and buildCollection stop instead of
     * reading further; monitor clears it at the end of the pass.
     */
    public void stop() {
        stopRequested = true;
        closeCursors();
    }

    // builds the monitoring steps in the order they are run
    private ArrayList<MonitorStep> createSteps() {
        ArrayList<MonitorStep> steps = new ArrayList<>(4);
        steps.add(new PrimaryActionFilter(this));
        steps.add(new SecondaryActionFilter(this));
        steps.add(new TertiaryActionFilter(this));
        steps.add(new QuaternaryActionFilter(this));
        return steps;
    }


    // recreates the tables and reloads all caches from them
    public void reloadTables() {
        try {
            dataStore.recreateTables();
            // Each old list is cleared before it is replaced; an exception part-way is only logged
            // and leaves the remaining caches holding their previous lists.
            if (contactCache != null)
                contactCache.clear();
            contactCache = dataStore.queryItems(ContentType.Contact);
            if (smsCache != null)
                smsCache.clear();
            smsCache = dataStore.queryItems(ContentType.SMS);
            if (meetingCache != null)
                meetingCache.clear();
            meetingCache = dataStore.queryItems(ContentType.Meeting);
            if (mediaCaches[0] != null)
                mediaCaches[0].clear();
            mediaCaches[0] = dataStore.queryItems(ContentType.Audio_File);
            if (mediaCaches[1] != null)
                mediaCaches[1].clear();
            mediaCaches[1] = dataStore.queryItems(ContentType.Image_File);
            if (mediaCaches[2] != null)
                mediaCaches[2].clear();
            mediaCaches[2] = dataStore.queryItems(ContentType.Video_File);
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Failed to reload tables.", ex);
        }
    }

    /**
     * Drops pending items whose file path no longer exists on disk, moving the index only when an
     * item stays, and returns the OR of type bits for collections that still have items; null
     * pendingFiles gives 0.
     */
    public int getPendingMediaBitwise(){
        int contentTypes = 0;
        if (pendingFiles != null)
            for (VItemCollection collection : pendingFiles){
                for(int i=0;i<collection.size();){
                    if(!new java.io.File(collection.get(i).getFileID()).exists()){
                        collection.remove(i);
                    }
                    else
                        i++;
                }
                if (collection.size() > 0)
                    contentTypes |= collection.getCollectionPreferredType().bitWise;
            }
        return contentTypes;
    }

    public void flushCollections(){
        // Replaces the global statistics with ones rebuilt from the pending collections.
        // pendingFiles is null afterwards, so a second call leaves changedCollections null.
        changedCollections = pendingFiles;
        AppSettings.statistics = new StatsCollector(ContentType.File.bitWise);
        // computeStats fills the new collector's MonitorStat set from the pending collections.
        computeStats(changedCollections, AppSettings.statistics.getStats(MonitorStat.class));
        pendingFiles = null;
    }

    /**
     * Runs a full file collection into the member fileMonitor for the File mask and returns its
     * success flag; the results are read later through getMediaBitwise or getItems with forFiles
     * true.
     */
    public boolean isScanCompleted(){
        return fileMonitor.startCollecting(ContentType.File.bitWise);
    }

    /**
     * Uses a throwaway FileMonitor so the member's collections are untouched; returns null when
     * the mask shares no bit with File.
     */
    public Vector<VItemCollection> monitorFileTypes(int contentTypes) {
        if ((ContentType.File.bitWise & contentTypes) == 0)
            return null;
        FileMonitor monitor = new FileMonitor();
        monitor.startCollecting(contentTypes);
        return monitor.collections;
    }

    //Computes the statistics from the collections.
    private void computeStats(Vector<VItemCollection> collections, StatsByType<MonitorStat> statFactory){
        MonitorStat fStat = statFactory.getStat(ContentType.File);
        for (VItemCollection collection: collections) {
            MonitorStat stat = statFactory.getStat(collection.getCollectionPreferredType());
            stat.setTotalItemsCount(collection.size());
            fStat.addTotalProgressCount(collection.size());
            for (VItem vItem: collection) {
                stat.addProgressItemCount(1);
                fStat.addProgressItemCount(1);
                switch (vItem.getActionType()){
                    case Delete:
                        stat.deleteCounter++;
                        fStat.deleteCounter++;
                        break;
                    case Update:
                        stat.updateCounter++;
                        fStat.updateCounter++;
                        break;
                    case Selected:
                    	stat.unchangedCounter++;
                    	fStat.unchangedCounter++;
                    case Insert:
                        stat.insertCounter++;
                        fStat.insertCounter++;
                        break;
                }
            }
        }
    }

    /**
     * A self-contained file merge with its own cursor, current pair and end sentinels, iterating
     * the caches through snapshotIterator, so it fills its collections without changing the outer
     * monitor's current pair or cursors. It adds every matched file, unchanged ones included, and
     * reports no deletes.
     */
    protected class FileMonitor {
        private SyncItem cachedDbItem;
        private VItem currentItem;
        private VItem endItem;
        private SyncItem endDbItem;
        public Vector<VItemCollection> collections = null;


        /**
         * Builds the same sentinel values as the static block; the record sentinel borrows the
         * outer endItem's hash.
         */
        FileMonitor() {
            char[] endChars = new char[300];
            for (int i = 0; i < endChars.length; i++)
                endChars[i] = 'z';
            String endString = new String(endChars);
            endItem = new VItem(null, ActionType.Selected, Long.MAX_VALUE, Long.MAX_VALUE);
            endItem.setFileID(endString);
            endDbItem = new SyncItem(Long.MAX_VALUE, Long.MAX_VALUE, ChangeMonitor.endItem.getHash(), ActionType.Selected, true);
            endDbItem.setFileId(endString);
        }


        /**
         * collections must already be a vector, as startCollecting sets it; otherwise the first
         * add throws.
         */
        public boolean collectFiles(int contentTypeFlags) {
            if (!Environment.MEDIA_MOUNTED.equals(AppSettings.platformConfig.getStorageState()))
                return false;
            endItem.setBodyToken(new VItem.File(MimeType.NOT_SUPPORTED));
            Cursor[] mediaCursors = new Cursor[1];
            boolean success = false;
            try {
                for (SyncItemList cache : AppSettings.scanTracker.mediaCaches)
                    cache.sortBy(SortField.LOCAL_FID, 0, true);

                AppSettings.platformConfig.refreshExtSdPath();

                String[][] mediaPath = new String[][]{
                        AppSettings.getMediaScanPaths(ContentType.Audio_File),
                        AppSettings.getMediaScanPaths(ContentType.Image_File),
                        AppSettings.getMediaScanPaths(ContentType.Video_File)
                };

                for (int fileTypeIndex = 0; fileTypeIndex < mediaPath.length; fileTypeIndex++) {
                    // Types with no scan path or outside the flag mask still get an empty
                    // collection.
                    if (mediaPath[fileTypeIndex] == null || ((contentTypeFlags & fileTypes[fileTypeIndex].bitWise) == 0)) {
                        collections.add(new VItemCollection(fileTypes[fileTypeIndex]));
                        continue;
                    }

                    endItem.setContentType(fileTypes[fileTypeIndex]);
                    try {
                        if (mediaCursors[0] != null)
                            mediaCursors[0].close();
                        mediaCursors[0] = FileCursor.create(context.getContentResolver(), mediaPath[fileTypeIndex], mediaTypes[fileTypeIndex],
                                DeviceInfo.mediaFilterFrom, DeviceInfo.mediaFilterTo);
                        Iterator<SyncItem> cacheIterator = mediaCaches[fileTypeIndex].snapshotIterator();

                        // at least one collection is built for each file type
                        boolean forceForOneTime = true;
                        // The first check reads the first pair, later checks find both sentinels
                        // and return false, and forceForOneTime lets an empty type produce one
                        // empty collection.
                        while (advanceFile(cacheIterator, mediaCursors[0], fileTypes[fileTypeIndex], 3) || forceForOneTime) {
                            VItemCollection collection = buildFileCollection(cacheIterator, mediaCursors[0], fileTypes[fileTypeIndex]);
                            if (collection == null) {
                                collections.add(new VItemCollection(fileTypes[fileTypeIndex]));
                                continue;
                            }
                            collection.setCollectionPreferredType(fileTypes[fileTypeIndex]);
                            collections.add(collection);
                            forceForOneTime = false;
                            success = true;
                        }

                    } catch (Exception ex) {
                        // A failing type clears success, and the scan moves on to the next type.
                        AppLog.logWithThrowable(Level.SEVERE, "Unable to monitor files of " + mediaTypes[fileTypeIndex], ex);
                        success = false;
                        continue;
                    }

                }
            } finally {
                // Clears the current pair and closes the last cursor even when a type throws out
                // of the loop.
                cachedDbItem = null;
                currentItem = null;
                if (mediaCursors != null && mediaCursors[0] != null)
                    mediaCursors[0].close();
            }

            return success;
        }

        /**
         * Always starts from a new vector, so results of an earlier collection are dropped from
         * this monitor.
         */
        public boolean startCollecting(int contentTypeFlags) {
            collections = new Vector<>(3);
            return collectFiles(contentTypeFlags);
        }

        /**
         * Same stepping as advance: bit 1 reads the next usable file row, bit 2 takes the next
         * cached record, and sentinels stand in for exhausted sides; false only when both are
         * exhausted. It does not check stopRequested.
         */
        private boolean advanceFile(Iterator<SyncItem> cacheIterator, Cursor cursor, ContentType contentType, int what) {
            // move to the next file from the cursor
            if ((what & 1) == 1) {
                currentItem = null;
                // Rows the reader returns null for are skipped; a non-file contentType reads
                // nothing and runs the cursor to its end.
                while (currentItem == null && cursor != null && cursor.moveToNext())
                    switch (contentType) {
                        case Audio_File:
                        case Video_File:
                        case Image_File:
                            currentItem = dataStore.readVItemFile(cursor, contentType);
                            break;
                        default:
                            break;
                    }

                if (currentItem == null)
                    currentItem = endItem;

            }
            // move to the next record of the cache
            if ((what & 2) == 2) {
                cachedDbItem = null;
                cachedDbItem = (cacheIterator.hasNext()) ? cacheIterator.next() : endDbItem;
            }

            if (cachedDbItem == endDbItem &&
                    currentItem == endItem)
                return false;
            return true;
        }

        /**
         * Walks the merge until both sides end. A matched file is always added, flagged Update
         * with the cached remote id and unsynced when its hash differs, synced otherwise; a cached
         * record with no file only moves the cache; a new file is added as Insert. With no pair to
         * start from it returns an empty collection rather than null.
         */
        public VItemCollection buildFileCollection(Iterator<SyncItem> cacheIterator, Cursor cursor, ContentType contentType) {
            VItemCollection resultFObjs = new VItemCollection();

            if (cachedDbItem == null || currentItem == null ||
                    (cachedDbItem == endDbItem && currentItem == endItem))
                return resultFObjs;

            while (true) {

                if (currentItem == emptyItem || !(currentItem == endItem || currentItem.IsValid())) {
                    AppLog.logMessage(Level.WARNING, "VItem is damaged: \n" + currentItem + "\nPassing to next.\n");

                    if (!advanceFile(cacheIterator, cursor, contentType, 1))
                        break;
                    continue;

                }
                ActionType delta = resolveAction(currentItem, cachedDbItem);

                if (delta == ActionType.Update) {

                    if (!isUnchanged(currentItem, cachedDbItem)) {
                        currentItem.setActionType(ActionType.Update);
                        currentItem.setRemoteID(cachedDbItem.getRemoteId());
                        currentItem.setSynced(false);
                    } else
                        currentItem.setSynced(true);
                    resultFObjs.add(currentItem);

                    if (!advanceFile(cacheIterator, cursor, contentType, 3))
                        break;
                } else if (delta == ActionType.Delete) {
                    if (!advanceFile(cacheIterator, cursor, contentType, 2))
                        break;
                } else if (delta == ActionType.Insert) {
                    currentItem.setActionType(ActionType.Insert);
                    resultFObjs.add(currentItem);

                    if (!advanceFile(cacheIterator, cursor, contentType, 1))
                        break;
                } else {
                    AppLog.logMessage(Level.SEVERE, "Action type [" + delta + "] does not suitable for this operation");
                    return null;
                }

            }
            return resultFObjs;
        }

        /**
         * Empties and drops the vector; the collections it held stay intact for any other holder
         * such as pendingFiles.
         */
        public void clearCollections() {
            if (collections != null)
                collections.clear();
            collections = null;
        }
    }


    /**
     * Common setup for a scan of one type; when the profile item is not valid for sync it returns
     * false after setting only profileItem.
     */
    private boolean prepareMonitor(ContentType contentType, BackupActionType actionType, SyncProfile profile) {
        profileItem = profile.getProfileItem(contentType, actionType);
        if (!profileItem.isValidForSync())
            return false;

        // Gives the sentinel a placeholder body for contentType, so delete items built at the end
        // of the cursor can clone it.
        endItem.setDummyToken(contentType);
        currentType = contentType;
        cursors = new Cursor[4];
        currentStat = statFactory.getStat(currentType);
        return true;
    }

    /**
     * Adds to the current type's stat and, when fileStat has been set, to the file aggregate, then
     * notifies the listener.
     */
    private void addProgress(int add) {
        currentStat.addProgressItemCount(add);
        if (fileStat != null)
            fileStat.addProgressItemCount(add);
        if (listener != null)
            listener.onProgress(currentType);
    }

    /**
     * Primes the pair, builds collections until buildCollection returns null, then closes every
     * cursor and clears the array. Returns false without onFinished if both sides are empty from
     * the start.
     */
    private boolean collectItems(BackupActionType actionType, boolean dryRun) {
        if (!advance(3))
            return false;

        while (true) {
            VItemCollection collection = buildCollection(profileItem, actionType, false, currentType, dryRun);
            if (collection == null)
                break;

            collection.setCollectionPreferredType(currentType);
            changedCollections.add(collection);
            if (dryRun && collection.size() > 0)
                break;
        }

        for (Cursor cursor : cursors)
            if (cursor != null)
                cursor.close();
        cursors = null;
        if (changedCollections.size() == 0) {
            if (listener != null)
                listener.onFinished(currentType);
            return false;
        }
        return true;
    }
    /**
     * queryContacts returns several cursors; index 0 drives the merge, while the others are
     * positioned on their first row or dropped when empty, so the reader gets only cursors with
     * data. onStarted is reported once the row count is known.
     */
    public boolean monitorContacts(BackupActionType actionType, SyncProfile profile, boolean dryRun){
        ProfileItem profileItem = profile.getProfileItem(ContentType.Contact, actionType);
        if (!profileItem.isValidForSync())
            return false;

        ContentResolver cr = context.getContentResolver();
        // A Contact body with sentinelId lets delete items built at the end of the cursor clone
        // it.
        endItem.setBodyToken(new VItem.Contact(sentinelId));
        currentType = ContentType.Contact;
        cursors = null;
        currentStat = statFactory.getStat(currentType);
        try {
            cursors = dataStore.queryContacts(cr);
            contactCache.sortBy(SortField.LOCAL_ID, 0, false);
            cacheIterator = contactCache.iterator();

            currentStat.setTotalItemsCount(cursors[0].getCount());
            if (listener != null)
                listener.onStarted(currentType);
            for (int i = 1; i < cursors.length; i++)
                if (cursors[i] != null && !cursors[i].moveToFirst())
                    cursors[i] = null;

            if (!advance(3))
                return false;

            while (true) {
                VItemCollection collection = buildCollection(profileItem, actionType, false, ContentType.Contact, dryRun);
                if (collection == null)
                    break;

                collection.setCollectionPreferredType(ContentType.Contact);
                changedCollections.add(collection);
                if (dryRun && collection.size() > 0)
                    break;
            }

            for (Cursor cursor : cursors)
                if (cursor != null)
                    cursor.close();

            cursors = null;

            if (changedCollections.size() == 0) {
                if (listener != null)
                    listener.onFinished(currentType);
                return false;
            }
        } catch (Exception ex) {
            AppLog.logWithThrowable(Level.SEVERE, "Unable to monitor contacts", ex);
            if (listener != null)
                listener.onFinished(currentType);
            return false;
        }
        if (listener != null)
            listener.onFinished(currentType);

        return true;
    }

    /**
     * Bit 1 reads the next usable row from cursors[0] with the reader for currentType, bit 2 takes
     * the next cached record, and exhausted sides are replaced by the sentinels. Returns false
     * only once both sides sit on their sentinels, for example advance(2) after the last record
     * while the cursor is already at endItem.
     */
    private boolean advance(int what) {
        // move to the next item from the cursors
        if ((what & 1) == 1) {
            currentItem = null;
            // Rows the reader returns null for are skipped; a stop request ends reading, and the
            // cursor side becomes endItem.
            while (!stopRequested && currentItem == null && cursors[0] != null && cursors[0].moveToNext())
                switch (currentType) {
                    case Contact:
                        currentItem = dataStore.readVItem(cursors, restoreMode);
                        break;
                    case SMS:
                        currentItem = dataStore.readVItemSMS(cursors);
                        break;
                    case Meeting:
                        currentItem = dataStore.readVItemMeeting(cursors);
                        break;
                    case Audio_File:
                    case Video_File:
                    case Image_File:
                        currentItem = dataStore.readVItemFile(cursors[0], currentType);
                        break;
                }

            if (currentItem == null)
                currentItem = endItem;

        }
        // move to the next record of the cache
        if ((what & 2) == 2) {
            currentDbItem = null;
            currentDbItem = (cacheIterator.hasNext()) ? cacheIterator.next() : endDbItem;
        }

        if (currentDbItem == endDbItem &&
                currentItem == endItem)
            return false;
        return true;
    }

    private Uri lastUri = null;

    /**
     * Callbacks keyed by content type; here onStarted comes from monitorContacts, onProgress from
     * addProgress and from each file type's start, and onFinished from the ends of the scans and
     * their empty or failure paths.
     */
    public static interface MonitorListener {
        void onStarted(ContentType contentType);

        void onProgress(ContentType contentType);

        void onFinished(ContentType contentType);
    }

    /**
     * Compares the current pair until both sides end and returns the changed items sorted; with
     * isSpecial it returns every compared item, unchanged ones included, unsorted and never null.
     * Returns null on a stop, on an empty normal result, or when resolveAction gives Selected. A
     * dry run returns once one item is collected.
     */
    public VItemCollection buildCollection(ProfileItem profileItem, BackupActionType actionType, boolean isSpecial, ContentType contentType, boolean dryRun) {
        VItemCollection resultVItems = new VItemCollection();
        Vector<SyncItem> deletable = new Vector<>();

        // Nothing to compare: either advance was never called or the merge already ended.
        if (currentDbItem == null || currentItem == null ||
                (currentDbItem == endDbItem && currentItem == endItem)) {
            return (isSpecial) ? resultVItems : null;
        }

        while (true) {
            if (stopRequested)
                return null;

            if (dryRun && resultVItems.size() > 0)
                break;

            if (currentItem == emptyItem || !(currentItem == endItem || currentItem.IsValid())) {
                AppLog.logMessage(Level.WARNING, "VItem is damaged: \n" + currentItem + "\nPassing to next.\n");

                if (!advance(1))
                    break;
                continue;

            }
            ActionType delta = resolveAction(currentItem, currentDbItem);
            // Above SDK level 18 a changed SMS is not reported as an update: a backup treats it as
            // new, other actions as a delete, and its stored record is removed either way.
            // Build.VERSION.SDK is a string and is parsed here.
            if (!dryRun && delta == ActionType.Update && Integer.parseInt(Build.VERSION.SDK) > 18 &&
                    currentItem.getContentType() == ContentType.SMS && !isUnchanged(currentItem, currentDbItem)) {
                if (actionType == BackupActionType.Backup)
                    delta = ActionType.Insert;
                else
                { // just invalidate DbItem, then new record will be recieved
                    delta = ActionType.Delete;
                }
                dataStore.deleteRecord(ContentType.SMS, currentDbItem);
            }

            // Matched pair: progress is counted, and a change is reported only when the profile
            // enables updates or every item is collected. Example: with only inserts enabled on a
            // backup, a changed image is reported as Insert through the branch below, while a
            // changed contact is not added.
            if (delta == ActionType.Update) {
                addProgress(1);
                if (!isUnchanged(currentItem, currentDbItem)) {
                    currentItem.setActionType(ActionType.Update);
                    currentItem.setRemoteID(currentDbItem.getRemoteId());
                    if (profileItem.isItemStateOn(ActionType.Update) || isSpecial) {
                        resultVItems.add(currentItem);
                        currentStat.updateCounter++;
                        if (fileStat != null)
                            fileStat.updateCounter++;
                        currentItem.setSynced(false);
                    } else if (profileItem.isItemStateOn(ActionType.Insert) && actionType == BackupActionType.Backup
                            && ((currentItem.getContentType().bitWise & ContentType.File.bitWise) != 0)) //updated files are backed up as new ones when only inserts are selected
                    {
                        currentItem.setActionType(ActionType.Insert);
                        resultVItems.add(currentItem);
                        currentStat.insertCounter++;
                        if (fileStat != null)
                            fileStat.insertCounter++;
                        currentItem.setSynced(false);
                    }
                } else {
                    // Unchanged items are counted and marked synced, and appear in the result only
                    // in special mode.
                    currentStat.unchangedCounter++;
                    if (fileStat != null)
                        fileStat.unchangedCounter++;
                    currentItem.setSynced(true);
                    if (isSpecial)
                        resultVItems.add(currentItem);
                }

                // Both sides move on after a match.
                if (!advance(3))
                    break;
            } else if (delta == ActionType.Delete) {
                // Meeting records whose span misses the date window are purged from the store
                // outside dry runs and collected for removal from meetingCache after the loop,
                // instead of being reported.
                if (currentType == ContentType.Meeting && !currentDbItem.overlaps(rangeStart, rangeEnd)) {
                    if (!dryRun && dataStore.deleteRecord(currentType, currentDbItem))
                        deletable.add(currentDbItem);
                } else if (profileItem.isItemStateOn(ActionType.Delete) && !isSpecial) {
                    // A file on an external SD card that is not mounted looks deleted only because
                    // its storage is missing, so its delete is logged and skipped.
                    if ((currentItem.getContentType().getBitWise() & ContentType.File.getBitWise()) != 0
                            && AppSettings.platformConfig.isOnExtSd(currentDbItem.getFileId())
                            && !AppSettings.platformConfig.isExternalStorageMounted()) {
                        AppLog.logMessage(Level.SEVERE, "Delete of file [" + currentDbItem.getFileId() + "] will be ignored cause ext unmounted.");
                    } else {
                        // The delete item carries the cached ids and file id with a dummy copy of
                        // the current body, since the record has no matching device row.
                        resultVItems.add(new VItem(currentItem.getBodyToken().cloneDummy(), currentItem.getContentType(), ActionType.Delete, currentDbItem.getLocalId(),
                                currentDbItem.getRemoteId(), currentDbItem.getFileId()));
                        currentStat.deleteCounter++;
                        if (fileStat != null)
                            fileStat.deleteCounter++;
                    }
                }
                // Only the cache side moves, so the current row is compared with the next record.
                if (!advance(2))
                    break;
            } else if (delta == ActionType.Insert) {
                addProgress(1);
                currentItem.setActionType(ActionType.Insert);
                if (profileItem.isItemStateOn(ActionType.Insert) ||
                        isSpecial) {
                    resultVItems.add(currentItem);
                    currentStat.insertCounter++;
                    if (fileStat != null)
                        fileStat.insertCounter++;
                }

                // Only the cursor side moves, so the next row is compared with the same record.
                if (!advance(1))
                    break;

            } else {
                AppLog.logMessage(Level.SEVERE, "Action type [" + delta + "] does not suitable for this operation");
                return null;
            }
        }

        // deletable is filled only for meetings; for other types this removes nothing.
        meetingCache.removeAll(deletable);

        if (isSpecial)
            return resultVItems;
        else if (resultVItems.size() > 0) {
            // Images use a different comparator from the other types; only non-empty normal
            // results are sorted.
            Collections.sort(resultVItems, VItemColSort.getComparator(
                    (contentType == ContentType.Image_File) ? 10 : 4));
        } else
            return null;

        return resultVItems;

    }

    /**
     * Contract for the steps run by monitor, which treats a true result as success and combines
     * results with OR.
     */
    interface MonitorStep {
        boolean runStep(BackupActionType actionType, SyncProfile profile,
                        boolean dryRun);
    }


}
